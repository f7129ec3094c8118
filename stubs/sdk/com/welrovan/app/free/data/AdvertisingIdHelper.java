package com.welrovan.app.free.data;

import android.content.Context;

/**
 * Stand-in for the Google Play services advertising-id client (not available here): there is no
 * advertising id, so getAdvertisingId() answers null and callers send their own device id instead.
 */
public class AdvertisingIdHelper {
	private static AdvertisingIdHelper instance;

	private AdvertisingIdHelper() {
	}

	public static synchronized AdvertisingIdHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AdvertisingIdHelper();
		}
		return instance;
	}

	public String getAdvertisingId() throws Exception {
		return null;
	}
}
