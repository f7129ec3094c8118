/*
 * Turns a chosen option index into an effect type, keeps it on the activity, saves it under
 * EFFECT_TYPE_KEY and broadcasts Launcher.resetAction. Unlike the other option listeners, it also
 * passes the value to AppDataManager.setEffectType.
 */
package com.welrovan.app.free;

import android.content.Intent;

import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.utils.PreferenceUtils;

class EffectTypeSelectListener implements OnOptionSelectedListener {
    final DisplaySettingsActivity activity;

    EffectTypeSelectListener(DisplaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int value) {
        // An index past the end of the values is ignored.
        if (value < activity.effectValues.length) {
            activity.effectType = activity.effectValues[value];
            PreferenceUtils.putInt(activity, DisplaySettingsActivity.EFFECT_TYPE_KEY, activity.effectType);
            activity.sendBroadcast(new Intent(Launcher.resetAction));
            AppDataManager.setEffectType(activity.effectType);
        }
    }
}
