/*
 * Handles a tap on a city row by reading the LocationInfo stored as the row's tag, updating the
 * current location, the saved list or both, and closing the screen.
 */
package com.welrovan.app.free;

import android.view.View;

import com.welrovan.app.free.data.CityNotifier;
import com.welrovan.app.free.data.LocationHelper;
import com.welrovan.app.free.data.LocationInfo;

/**
 * A tapped city becomes the current city when the screen was opened for that; otherwise it joins
 * the saved cities, and is also made the current city while that is still unknown (the weather
 * tile opens this screen in that case). The screen then closes.
 */
class CityClickListener implements View.OnClickListener {
	final CityListActivity activity;

	CityClickListener(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The adapter sets this tag on every city row; the header row has no tag and no click
		// listener.
		LocationInfo li = (LocationInfo) v.getTag();
		LocationHelper helper = LocationHelper.getInstance();
		// The stored current city is read on every tap, and its city must not be null because
		// equals is called on it.
		if (activity.setCurrentCity || helper.getCurrentInfo(activity).city.equals("Unknown")) {
			helper.saveCurrentLocation(activity, li.city, li.country);
		}
		if (!activity.setCurrentCity) {
			CityNotifier.getInstance().addCity(li.city, li.country);
		}
		activity.finish();
	}
}
