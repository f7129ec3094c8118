/*
 * Rebuilds the weather settings city list on the handler's thread by refilling cityList in place
 * from CityNotifier's cities and then telling the adapter to redraw.
 */
package com.welrovan.app.free;

import android.os.Handler;
import android.os.Message;

import com.welrovan.app.free.data.CityNotifier;

class WeatherCityHandler extends Handler {
	final SettingWeatherActivity activity;
	
	WeatherCityHandler(SettingWeatherActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only messages whose what equals reloadMessage reload the list.
        if (msg.what == activity.reloadMessage) {
            activity.cityList.clear();
            activity.cityList.addAll(CityNotifier.getInstance().getCities());
            activity.cityAdapter.notifyDataSetChanged();
        }
    }
}
