/*
 * Fetches the city database address from a config endpoint on a background CityDbThread and stores
 * it in preferences under CITY_DB_URL_KEY. When CityDatabase.status is still 0, it then calls
 * CityDatabase.ensureDatabase(true).
 */
package com.welrovan.app.free.data;

import android.content.Context;

import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CityDbLoader {

	public static String CITY_DB_URL_KEY = "city_db_url";

	private static CityDbLoader instance = null;
	private String TAG = CityDbLoader.class.getSimpleName();

	public static CityDbLoader getInstance() {
		if (instance == null) {
			instance = new CityDbLoader();
		}
		return instance;
	}

	/**
	 * Runs on the CityDbThread. Only a reply with "error" equal to 0 and a "data" object holding
	 * "city_db_url" stores anything. A missing key makes the org.json getters throw JSONException,
	 * which is printed and ends the parse with nothing stored.
	 */
	final void parseCityDbUrl(Context context) {

		String result = HttpUtil.httpGet(ApiUrls.getCityDbConfigUrl());

		if (result != null) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				if (jObject != null && jObject.has("error")) {
					int errorCode = jObject.getInt("error");
					if (errorCode == 0) {
						JSONObject data = jObject.getJSONObject("data");
						if (data != null) {
							String cityDbUrl = data
									.getString("city_db_url");
							if (cityDbUrl != null) {
								PreferenceUtils.putString(context,
										CITY_DB_URL_KEY, cityDbUrl);
								// No download has started yet when the address was unknown until now.
								if (CityDatabase.status == 0) {
									CityDatabase.getInstance().ensureDatabase(true);
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void fetchCityDbUrl(Context context) {
		new CityDbThread(this, context).start();
	}

}
