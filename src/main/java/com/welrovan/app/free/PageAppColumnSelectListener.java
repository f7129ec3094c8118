/*
 * Turns a chosen option index into a page column count from pageAppColumnValues, keeps it on the
 * activity, saves it under PAGE_APP_COLUMN_KEY and broadcasts Launcher.resetAction.
 */
package com.welrovan.app.free;

import android.content.Intent;

import com.welrovan.app.free.utils.PreferenceUtils;

class PageAppColumnSelectListener implements OnOptionSelectedListener {
    final DisplaySettingsActivity activity;

    PageAppColumnSelectListener(DisplaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int value) {
        // An index past the end of the values is ignored.
        if (value < activity.pageAppColumnValues.length) {
            activity.pageAppColumn = activity.pageAppColumnValues[value];
            PreferenceUtils.putInt(activity, DisplaySettingsActivity.PAGE_APP_COLUMN_KEY, activity.pageAppColumn);
            activity.sendBroadcast(new Intent(Launcher.resetAction));
        }
    }
}
