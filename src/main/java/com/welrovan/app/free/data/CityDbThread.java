/*
 * Runs CityDbLoader.parseCityDbUrl on its own thread, so the HttpUtil.httpGet call stays off the
 * caller's thread.
 */
package com.welrovan.app.free.data;

import android.content.Context;

 class CityDbThread extends Thread {
	final CityDbLoader owner;
	final Context context;

	 CityDbThread(CityDbLoader cityDbLoader,Context context) {
		super();
		owner = cityDbLoader;
		this.context = context;
	}

	@Override
	public void run() {
		this.owner.parseCityDbUrl(context);
	}
}
