/*
 * Applies a text color option from the display settings. The mode is stored on the activity and in
 * the preferences, then Launcher.resetAction is broadcast so listeners pick up the new value.
 */
package com.welrovan.app.free;

import android.content.Intent;

import com.welrovan.app.free.utils.PreferenceUtils;

class TextColorSelectListener implements OnOptionSelectedListener {
    final DisplaySettingsActivity activity;

    TextColorSelectListener(DisplaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int value) {
        // An index past the end of the values is ignored.
        if (value < activity.textColorValues.length && value < DisplaySettingsActivity.TEXT_COLORS.length) {
            activity.textColor = activity.textColorValues[value];
            PreferenceUtils.putInt(activity, DisplaySettingsActivity.TEXT_COLOR_KEY, activity.textColor);
            // Broadcast only after the preference is written, so a receiver that reads it sees the
            // new mode.
            activity.sendBroadcast(new Intent(Launcher.resetAction));
        }
    }
}
