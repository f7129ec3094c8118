/*
 * Receives upgrade-check results for the settings screen and, only when the result is
 * RESULT_UP_TO_DATE, posts a LatestVersionToastTask to the activity's handler so the toast runs on
 * that handler's thread; other results are ignored.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.utils.UpdateListener;
import com.welrovan.app.free.utils.UpgradeChecker;

class SettingUpdateListener implements UpdateListener {
    final SettingActivity activity;
    
    SettingUpdateListener(SettingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCheckResult(int result) {
        if (result == UpgradeChecker.RESULT_UP_TO_DATE) {
            activity.handler.post(new LatestVersionToastTask(this));
        }
    }
}
