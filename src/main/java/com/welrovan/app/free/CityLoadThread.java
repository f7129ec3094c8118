/*
 * Runs one keyword search on its own thread, stores the result in activity.foundCities, and only
 * then sends empty message 0, so the update handler finds the result when it refreshes.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.data.CityDatabase;

/**
 * Searches the city database off the UI thread; the handler then shows the result.
 */
class CityLoadThread extends Thread {
	final CityListActivity activity;
	final String keyword;

	CityLoadThread(CityListActivity activity, String keyword) {
		this.activity = activity;
		this.keyword = keyword;
	}

	@Override
	public void run() {
		activity.foundCities = CityDatabase.getInstance().searchCities(keyword);
		activity.updateHandler.sendEmptyMessage(0);
	}
}
