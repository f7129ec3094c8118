/*
 * Connects the settings screen's notification checkbox to openNotificationSettings, and when
 * switching on it also posts a SettingToastTask on the activity's handler.
 */
package com.welrovan.app.free;

import android.widget.CompoundButton;

class NotificationCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;
    
    NotificationCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only while handleNotifyCheck is set does a toggle open the notification settings;
        // otherwise the change does nothing.
        if (activity.handleNotifyCheck) {
            activity.openNotificationSettings();
            if (isChecked) {
                // The prompt appears 1.5 s later, and only when switching on.
                activity.handler.postDelayed(new SettingToastTask(this), 1500);
            }
        }
    }
}
