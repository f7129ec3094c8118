/*
 * Turns a chosen option index into a label size taken from iconSizeValues, keeps it on the
 * activity, saves it under LABEL_SIZE_KEY and broadcasts Launcher.resetAction.
 */
package com.welrovan.app.free;

import android.content.Intent;

import com.welrovan.app.free.utils.PreferenceUtils;

class LabelSizeSelectListener implements OnOptionSelectedListener {
    final DisplaySettingsActivity activity;

    LabelSizeSelectListener(DisplaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int value) {
        // An index past the end of the values is ignored.
        if (value < activity.iconSizeValues.length) {
            activity.labelSize = activity.iconSizeValues[value];
            PreferenceUtils.putInt(activity, DisplaySettingsActivity.LABEL_SIZE_KEY, activity.labelSize);
            activity.sendBroadcast(new Intent(Launcher.resetAction));
        }
    }
}
