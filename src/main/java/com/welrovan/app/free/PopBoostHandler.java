package com.welrovan.app.free;

import android.os.Handler;
import android.os.Message;

import com.welrovan.app.free.utils.PreferenceUtils;

class PopBoostHandler extends Handler {

    final PopBoostActivity activity;

    PopBoostHandler(final PopBoostActivity activity) {
		this.activity = activity;
	}

	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every message, whatever its what value, schedules msgProgress again after 4000 ms.
        sendEmptyMessageDelayed(activity.msgProgress, 4000L);
        
        if (msg.what == activity.msgProgress) {
            activity.finish();
            
            // The guide flag goes from 0 to 1 once and is never reset here.
            if (PreferenceUtils.getInt(activity, "SHOW_GUIDE_TOUCH", 0) == 0) {
            	PreferenceUtils.putInt(activity, "SHOW_GUIDE_TOUCH", 1);
            	activity.startActivity(new android.content.Intent(activity, GuideTouchActivity.class));
            }
        }
    }
}
