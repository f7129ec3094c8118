/*
 * Applies a chosen temperature unit: the option index selects an entry of activity.unitValues,
 * which becomes the current unit and is saved under TEMPERATURE_UNIT_KEY.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.utils.PreferenceUtils;

class WeatherSelectListener implements OnOptionSelectedListener {
	final SettingWeatherActivity activity;
	
	WeatherSelectListener(SettingWeatherActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onOptionSelected(int value) {
        // An index at or past the array length is ignored; with two units, index 2 changes
        // nothing.
        if (value < activity.unitValues.length) {
            int unit = activity.unitValues[value];
            activity.temperatureUnit = unit;
            PreferenceUtils.putInt(activity, SettingWeatherActivity.TEMPERATURE_UNIT_KEY, unit);
        }
    }
}
