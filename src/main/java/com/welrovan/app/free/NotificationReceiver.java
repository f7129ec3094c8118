package com.welrovan.app.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrovan.app.free.data.ClickCounter;
import com.welrovan.app.free.service.NotificationListenService;

/**
 * Keeps per-package notification counts in step with the listener service's broadcasts.
 */
class NotificationReceiver extends BroadcastReceiver {
    
    final Launcher activity;

    NotificationReceiver(final Launcher activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(NotificationListenService.ACTION_NOTIFICATION_ADDED)) {
			// A missing count extra reads as 0. packageName is null if the key extra is absent.
			int notificationId = intent.getIntExtra(NotificationListenService.EXTRA_COUNT, 0);
			String packageName = intent.getStringExtra(NotificationListenService.EXTRA_KEY);
			
			ClickCounter.getInstance().recordShow(notificationId, packageName);
		} else if (action.equals(NotificationListenService.ACTION_NOTIFICATION_REMOVED)) {
			int notificationId = intent.getIntExtra(NotificationListenService.EXTRA_COUNT, 0);
			String packageName = intent.getStringExtra(NotificationListenService.EXTRA_KEY);
			
			ClickCounter.getInstance().recordClick(notificationId, packageName);
		} else if (action.equals(NotificationListenService.ACTION_REFRESH_COUNT)) {
			// Message 3 moves the count refresh onto the UI handler.
			activity.uiHandler.sendEmptyMessage(3);
		} else if (action.equals(NotificationListenService.ACTION_CLEAR)) {
			// Notification access was turned off: drop every per-app count and badge.
			ClickCounter.getInstance().clear();
			activity.workspace.clearBadges();
		} else if (action.equals(Launcher.resetAction)) {
    		// Same reset handling as ShortcutRefreshReceiver: message 4.
    		activity.uiHandler.sendEmptyMessage(4);
    	}
	}
}
