package com.welrovan.app.free.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.welrovan.app.free.data.NotificationCache;

/**
 * Records posted and removed notifications in NotificationCache and broadcasts them, so the
 * launcher can show a count per app. The sender names and the receiver's names are the same
 * strings: REQUEST = ADDED = ACTION, UPDATE = REFRESH_COUNT, CHANGE = REMOVED, EXTRA_TYPE =
 * EXTRA_COUNT (the notification id), EXTRA_PACKAGE = EXTRA_KEY (the package name).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListenService extends NotificationListenerService {
	public static final String ACTION_NOTIFICATION_ADDED = "com.welrovan.app.free.action.NOTIFICATION_ADDED";
	public static final String ACTION_NOTIFICATION_REMOVED = "com.welrovan.app.free.action.NOTIFICATION_REMOVED";
	public static final String ACTION_REFRESH_COUNT = "com.welrovan.app.free.action.NOTIFICATION_REFRESH";
	public static final String ACTION_CLEAR = "com.welrovan.app.free.action.NOTIFICATION_CLEAR";
	public static final String ACTION_NOTIFICATION_REQUEST = ACTION_NOTIFICATION_ADDED;
	public static final String ACTION = ACTION_NOTIFICATION_ADDED;
	public static final String ACTION_NOTIFICATION_CHANGE = ACTION_NOTIFICATION_REMOVED;
	public static final String ACTION_NOTIFICATION_UPDATE = ACTION_REFRESH_COUNT;
	public static final String EXTRA_COUNT = "type";
	public static final String EXTRA_TYPE = EXTRA_COUNT;
	public static final String EXTRA_KEY = "package";
	public static final String EXTRA_PACKAGE = EXTRA_KEY;

	/** True when the user granted this service notification access. */
	public static boolean isEnabled(Context context) {
		String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		if (flat == null) {
			return false;
		}
		ComponentName self = new ComponentName(context, NotificationListenService.class);
		for (String name : flat.split(":")) {
			ComponentName cn = ComponentName.unflattenFromString(name);
			if (self.equals(cn)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onListenerConnected() {
		StatusBarNotification[] active = getActiveNotifications();
		if (active != null) {
			for (StatusBarNotification sbn : active) {
				onNotificationPosted(sbn);
			}
		}
		sendBroadcast(new Intent(ACTION_REFRESH_COUNT));
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (NotificationCache.getInstance().add(sbn.getPackageName(), sbn.getId())) {
			send(ACTION_NOTIFICATION_ADDED, sbn);
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		if (NotificationCache.getInstance().remove(sbn.getPackageName(), sbn.getId())) {
			send(ACTION_NOTIFICATION_REMOVED, sbn);
		}
	}

	private void send(String action, StatusBarNotification sbn) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_COUNT, sbn.getId());
		intent.putExtra(EXTRA_KEY, sbn.getPackageName());
		sendBroadcast(intent);
	}
}
