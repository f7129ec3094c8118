package com.welrovan.app.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PhoneCallReceiver extends BroadcastReceiver {
    
    final Launcher activity;

    PhoneCallReceiver(final Launcher activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's contents are ignored. Every broadcast triggers a full recount of missed
		// calls.
		int count = activity.countMissedCalls();
		activity.workspace.setPhoneCallCount(count);
	}
}
