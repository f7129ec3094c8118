/*
 * Shows the latest-version message as a toast on the settings activity; SettingUpdateListener
 * posts it to the activity's handler when a check finds no update.
 */
package com.welrovan.app.free;

import android.widget.Toast;

class LatestVersionToastTask implements Runnable {
    final SettingUpdateListener owner;
    
    LatestVersionToastTask(SettingUpdateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String text = owner.activity.getString(R.string.setting_latest_version);
        Toast.makeText(owner.activity, text, 2000).show();
    }
}
