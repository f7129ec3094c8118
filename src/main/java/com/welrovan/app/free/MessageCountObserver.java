package com.welrovan.app.free;

import android.database.ContentObserver;
import android.os.Handler;

class MessageCountObserver extends ContentObserver{

    final Launcher activity;

    public MessageCountObserver(final Launcher activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
    	// Any content change recounts unread SMS and MMS, and the badge shows their sum.
    	int smsCount = activity.countUnreadSms();
    	int mmsCount = activity.countUnreadMms();
    	int count = smsCount + mmsCount;
    	
    	activity.workspace.setMessageCount(count);
    }
}
