/*
 * Holds a row's city label and delete button so recycled rows skip the view lookups.
 */
package com.welrovan.app.free;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached views for one row of the weather city list.
 */
class WeatherCityViewHolder {
	/**
	 * Holds the settings activity the row belongs to.
	 */
	final SettingWeatherActivity activity;
	
	WeatherCityViewHolder(SettingWeatherActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Both views are set by the adapter right after inflation and before the holder is tagged.
	 */
	public TextView cityText;
    public ImageView deleteButton;
}
