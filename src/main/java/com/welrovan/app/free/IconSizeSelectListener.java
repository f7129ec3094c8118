/*
 * Turns a chosen option index into an icon size from iconSizeValues, keeps it on the activity,
 * saves it under ICON_SIZE_KEY and broadcasts Launcher.resetAction.
 */
package com.welrovan.app.free;

import android.content.Intent;

import com.welrovan.app.free.utils.PreferenceUtils;

class IconSizeSelectListener implements OnOptionSelectedListener {
    final DisplaySettingsActivity activity;

    IconSizeSelectListener(DisplaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int value) {
        // An index past the end of the values is ignored.
        if (value < activity.iconSizeValues.length) {
            activity.iconSize = activity.iconSizeValues[value];
            PreferenceUtils.putInt(activity, DisplaySettingsActivity.ICON_SIZE_KEY, activity.iconSize);
            activity.sendBroadcast(new Intent(Launcher.resetAction));
        }
    }
}
