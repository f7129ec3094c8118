/*
 * Opens CityListActivity and closes the weather settings screen when tapped, recording a
 * statistic, but only once CityDatabase reports ready; before that the tap does nothing.
 */
package com.welrovan.app.free;

import android.content.Intent;
import android.view.View;

import com.welrovan.app.free.data.CityDatabase;
import com.welrovan.app.free.utils.AdStatistic;

class WeatherLocationClickListener implements View.OnClickListener {
	final SettingWeatherActivity activity;
	
	WeatherLocationClickListener(SettingWeatherActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(View v) {
        if (CityDatabase.getInstance().isReady()) {
            Intent i = new Intent(activity, CityListActivity.class);
            AdStatistic.recordEvent("SETTING_WEATHER_LOCATION");
            activity.startActivity(i);
            activity.finish();
        }
    }
}
