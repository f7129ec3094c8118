/*
 * Decides whether to send one broadcast asking NotificationListenService to handle the settings
 * item.
 */
package com.welrovan.app.free.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrovan.app.free.data.ClickCounter;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.service.NotificationListenService;

public class NotificationHelper {

    public static void notifyIfNeeded(Context context) {
        sendListenBroadcast(context);
    }

    private static void sendListenBroadcast(Context context) {
        // All must hold: app version code 16, Android 4.3 (API 18) or later, a settings click
        // total of zero and the setting_notification_read flag still false. Each call checks
        // again, so the broadcast repeats on every call until one condition changes.
        if (PreferenceUtils.getVersionCode(context) == 16
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            boolean readComplete = PreferenceUtils.getBoolean(context,
                    "setting_notification_read", false);
            int count = ClickCounter.getInstance().getTotal(ItemInfo.KEY_SETTINGS);
            if (count == 0 && !readComplete) {
                Intent intent = new Intent(NotificationListenService.ACTION);
                intent.putExtra(NotificationListenService.EXTRA_TYPE, 1);
                intent.putExtra(NotificationListenService.EXTRA_KEY, ItemInfo.KEY_SETTINGS);
                context.sendBroadcast(intent);
            }
        }
    }
}
