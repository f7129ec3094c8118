/*
 * Turns a chosen option index into a dock column count from pageAppColumnValues, keeps it on the
 * activity, saves it under DOCK_APP_COLUMN_KEY and broadcasts Launcher.resetAction.
 */
package com.welrovan.app.free;

import android.content.Intent;

import com.welrovan.app.free.utils.PreferenceUtils;

class DockAppColumnSelectListener implements OnOptionSelectedListener {
    final DisplaySettingsActivity activity;

    DockAppColumnSelectListener(DisplaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int value) {
        // An index past the end of the values is ignored.
        if (value < activity.pageAppColumnValues.length) {
            activity.dockAppColumn = activity.pageAppColumnValues[value];
            PreferenceUtils.putInt(activity, DisplaySettingsActivity.DOCK_APP_COLUMN_KEY, activity.dockAppColumn);
            activity.sendBroadcast(new Intent(Launcher.resetAction));
        }
    }
}
