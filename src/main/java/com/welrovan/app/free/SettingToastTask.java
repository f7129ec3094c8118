/*
 * Shows a long toast asking the user to enable notifications, built by inserting the app's name
 * into the open_notification_prompt string with String.format.
 */
package com.welrovan.app.free;

import android.widget.Toast;

class SettingToastTask implements Runnable {
    final NotificationCheckListener owner;
    
    SettingToastTask(NotificationCheckListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String appName = owner.activity.getResources().getString(R.string.app_name);
        String toastText = String.format(owner.activity.getResources()
                .getString(R.string.open_notification_prompt), appName);
        Toast.makeText(owner.activity, toastText, Toast.LENGTH_LONG).show();
    }
}
