package com.welrovan.app.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShortcutRefreshReceiver extends BroadcastReceiver {

    final Launcher activity;

	ShortcutRefreshReceiver(final Launcher activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the reset broadcast is handled. It posts message 4, so the work runs on the UI
		// handler.
		if (action.equals(Launcher.resetAction)) {
    		activity.uiHandler.sendEmptyMessage(4);
    	}
	}
}
