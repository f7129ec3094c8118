/*
 * Turns a chosen option index into a page row count from pageAppRowValues, keeps it on the
 * activity, saves it under PAGE_APP_ROW_KEY and broadcasts Launcher.resetAction.
 */
package com.welrovan.app.free;

import android.content.Intent;

import com.welrovan.app.free.utils.PreferenceUtils;

class PageAppRowSelectListener implements OnOptionSelectedListener {
    final DisplaySettingsActivity activity;

    PageAppRowSelectListener(DisplaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int value) {
        // An index past the end of the values is ignored.
        if (value < activity.pageAppRowValues.length) {
            activity.pageAppRow = activity.pageAppRowValues[value];
            PreferenceUtils.putInt(activity, DisplaySettingsActivity.PAGE_APP_ROW_KEY, activity.pageAppRow);
            activity.sendBroadcast(new Intent(Launcher.resetAction));
        }
    }
}
