/*
 * Deletes one city from the weather settings list: on click it removes the city and country found
 * at the stored position from CityNotifier, then asks the activity's handler to reload the list.
 */
package com.welrovan.app.free;

import android.util.Log;
import android.view.View;

import com.welrovan.app.free.data.CityNotifier;

class CityDeleteClickListener implements View.OnClickListener {
	final WeatherCityListAdapter adapter;
	/**
	 * Index into adapter.activity.cityList, fixed when the listener is made.
	 */
	final int position;
	
	CityDeleteClickListener(WeatherCityListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
    public void onClick(View v) {
        Log.v("CityListAdapter", "你点击了按钮" + position + "||city="
                + adapter.activity.cityList.get(position).city + "|country="
                + adapter.activity.cityList.get(position).country);
        CityNotifier.getInstance().removeCity(adapter.activity.cityList.get(position).city,
                adapter.activity.cityList.get(position).country);
        adapter.activity.handler.sendEmptyMessage(adapter.activity.reloadMessage);
    }
}
