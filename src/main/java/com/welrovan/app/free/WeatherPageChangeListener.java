/*
 * Keeps the weather screen's dots and title in step with the shown page. The dots follow every
 * position, and the title names the city at that index in activity.cities.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.data.CityInfo;
import com.welrovan.app.free.widget.PageListener;

/**
 * Marks the shown page in the dots and names its city in the title.
 */
class WeatherPageChangeListener implements PageListener {
	final WeatherDetailActivity activity;

	WeatherPageChangeListener(WeatherDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageChanged(int position) {
		activity.updateIndicator(position);
		// A page past the end of cities gets the unknown-city title, while the dots still mark it.
		if (position < activity.cities.size()) {
			activity.cityTitle.setText(((CityInfo) activity.cities.get(position)).city);
		} else {
			activity.cityTitle.setText(R.string.unkown_city);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset) {
	}
}
