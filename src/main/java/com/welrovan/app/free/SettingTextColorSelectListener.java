/*
 * Applies a text color option chosen on the settings screen. The option index is mapped through
 * activity.textColorValues to a color mode, and the choice is reported as a white or black event.
 * The mode is then stored in the activity's field and in the preferences under TEXT_COLOR_KEY.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.PreferenceUtils;

/**
 * value is an index into activity.textColorValues, not a color mode itself.
 */
class SettingTextColorSelectListener implements OnOptionSelectedListener {
    final SettingActivity activity;
    
    SettingTextColorSelectListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int value) {
        // An index at or past the end of textColorValues is ignored, so nothing is reported or
        // saved.
        if (value < activity.textColorValues.length) {
            // For example, index 1 selects textColorValues[1], whatever mode that array holds
            // there.
            int mode = activity.textColorValues[value];
            // Any mode other than white is reported as black.
            if (mode == SettingActivity.TEXT_COLOR_WHITE) {
                AdStatistic.recordEvent("SETTING_TEXT_COLOR_WHITE");
            } else {
                AdStatistic.recordEvent("SETTING_TEXT_COLOR_BLACK");
            }
            // Kept on the activity and also persisted, so the choice outlives the screen.
            activity.textColor = mode;
            PreferenceUtils.putInt(activity, SettingActivity.TEXT_COLOR_KEY, mode);
        }
    }
}
