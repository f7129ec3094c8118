/*
 * Finds the device's city and country and stores them in preferences. requestLocation saves a
 * handler and message code, then a LocationThread runs lookupGoogleLocation. That method takes the
 * newest last-known fix, reverse-geocodes it over HTTP and stores the names. It falls back to
 * fetchLocationByHttp when there is no fix or no reply, or when a stored name is still "Unknown".
 * The first path to finish parsing sends one empty message to the saved handler and clears it, so
 * a later fallback sends nothing. saveCurrentLocation and getCurrentInfo keep a second city and
 * country under other keys.
 */
package com.welrovan.app.free.data;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.SettingWeatherActivity;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
	private static LocationHelper instance = null;

	private String TAG = LocationHelper.class.getSimpleName();

	LocationManager locationManager;
	Geocoder geocoder;
	/**
	 * Both cached objects are refilled from preferences on every get, and the same instance is
	 * returned each time, so a caller's reference changes on the next get.
	 */
	private LocationInfo storedInfo;
	private LocationInfo currentInfo;

	/**
	 * Shared by every lookup thread; set by requestLocation and cleared after its one message.
	 */
	private Handler callbackHandler;
	private int callbackWhat;

	public static LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	private void startGoogleLookup() {
		new LocationThread(this).start();
	}

	/**
	 * Needs "error" equal to 0 and a "data" object with "country" and "city". Both are stored
	 * together, and "country_code" is stored only when non-empty. A missing key throws
	 * JSONException, which is printed, and then no message is sent.
	 */
	private void fetchLocationByHttp() {
		String result = HttpUtil.httpGet(ApiUrls.getLocationUrl());
		Log.e("Location", "doGetLocationWithHttp!!!" + result);
		if (result != null) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				if (jObject != null && jObject.has("error")) {
					int errorCode = jObject.getInt("error");
					if (errorCode == 0) {
						JSONObject data = jObject.getJSONObject("data");
						if (data != null) {
							String country = data.getString("country");
							if (country != null) {
								String city = data.getString("city");
								if (city != null) {
									Context ctx = LaucherApplication.getInstance();
									PreferenceUtils.putString(ctx,
											"location_city", city);
									PreferenceUtils.putString(ctx,
											"location_country", country);

									String countryCode = data
											.getString("country_code");
									if (!TextUtils.isEmpty(countryCode))
										PreferenceUtils.putString(ctx,
												"key_location_country_short_name",
												countryCode);
								} else {
									return;
								}
							} else {
								return;
							}

							if (callbackHandler != null) {
								callbackHandler.sendEmptyMessage(callbackWhat);
								callbackHandler = null;
							}
						}
					} else {
						return;
					}
				} 

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	final void lookupGoogleLocation() {
		Context context = LaucherApplication.getInstance();
		String city_name = null;
		String country_name = null;
		String country_short_name = null;
		String googleUrl = ApiUrls.getGeocodeUrl();

		LocationFix fix = getLastKnownFix(context);
		Log.e("Location", "google location aix!!!" + fix.latitude + "||" + fix.longitude +"||"+ fix.provider);
		// provider is null only when no enabled provider had a last-known location.
		if (fix.provider == null) {
			Log.e("Location", "google location error!!!");
			fetchLocationByHttp();
			return;
		}

		// Latitude 48.85 and longitude 2.35 append "?latlng=48.85,2.35&language=en" to the geocode
		// URL.
		googleUrl += "?latlng=" + fix.latitude + "," + fix.longitude
				+ "&language=en";

		Log.e("Location", "google location result url!!!" + googleUrl);

		String result = HttpUtil.httpGet(googleUrl);
		if (result != null) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);

				JSONObject json = jObject.getJSONArray("results")
						.getJSONObject(0);
				JSONArray addressComponentsArray = json
						.getJSONArray("address_components");
				for (int i = 0; i < addressComponentsArray.length(); i++) {
					// getString on the "types" array yields its JSON text, so contains tests
					// substrings, and ["locality","political"] sets the city. Each match
					// overwrites the stored value, so the last matching component wins.
					String val = addressComponentsArray.getJSONObject(i)
							.getString("types");
					if (val.contains("locality") && val.contains("political")) {// 确认为城市名称
						city_name = addressComponentsArray.getJSONObject(i)
								.getString("long_name");
						PreferenceUtils.putString(context,
                                "location_city", city_name);
					} else if (val.contains("country")
							&& val.contains("political")) {// 确认为国家
						country_name = addressComponentsArray.getJSONObject(i)
								.getString("long_name");
						country_short_name = addressComponentsArray
								.getJSONObject(i).getString("short_name");
						PreferenceUtils.putString(context,
                                "location_country", country_name);
						PreferenceUtils.putString(
								context,
                                "key_location_country_short_name",
								country_short_name);
					}
				}
				Log.e("Location", "google location!!!" + city_name +"||"+ country_name);
				// Sent even if no component matched, as long as the parse got through.
				if (callbackHandler != null) {
					callbackHandler.sendEmptyMessage(callbackWhat);
					callbackHandler = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("Location", "google location json error!!!");
			}

			// Runs after both a parsed reply and a JSON error. Stored names may come from an
			// earlier run, so only a name still "Unknown" triggers the HTTP fallback, whose
			// message is skipped if the handler was already cleared.
			LocationInfo storeInfo = getStoredInfo(context);
			if (storeInfo.city.equals("Unknown") || storeInfo.country.equals("Unknown")) {
				fetchLocationByHttp();
				return;
			}
			return;

		} else {
			Log.e("Location", "google location null error!!!");
			fetchLocationByHttp();
			return;
		}
	}

	public LocationInfo getStoredInfo(Context context) {
		if (storedInfo == null) {
			storedInfo = new LocationInfo();
		}
		storedInfo.city = PreferenceUtils.getString(context, "location_city",
				"Unknown");
		storedInfo.country = PreferenceUtils.getString(context, "location_country",
				"Unknown");
		return storedInfo;
	}

	/**
	 * Checks gps, then network, then passive. lastTime holds only the gps time, so network and
	 * passive are each compared with it and not with each other: gps at 100, network at 200 and
	 * passive at 150 yields passive.
	 */
	public LocationFix getLastKnownFix(Context context) {
		LocationFix fix = new LocationFix(this);
		long lastTime = 0;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);

		// use gps first;
		boolean isGPSEnabled = locationManager.isProviderEnabled("gps");
		if (isGPSEnabled) {
			Location loc = locationManager.getLastKnownLocation("gps");
			if (loc != null) {
				lastTime = loc.getTime();
				fix.latitude = loc.getLatitude();
				fix.longitude = loc.getLongitude();
				fix.provider = "gps";
			}
		}

		boolean isNetworkEnabled = locationManager.isProviderEnabled("network");
		if (isNetworkEnabled) {
			Location loc = locationManager.getLastKnownLocation("network");
			if (loc != null) {
				if (lastTime < loc.getTime()) {
					fix.latitude = loc.getLatitude();
					fix.longitude = loc.getLongitude();
					fix.provider = "network";
				}
			}
		}

		boolean isPassiveEnabled = locationManager.isProviderEnabled("passive");
		if (isPassiveEnabled) {
			Location loc = locationManager.getLastKnownLocation("passive");
			if (loc != null) {
				if (lastTime < loc.getTime()) {
					fix.latitude = loc.getLatitude();
					fix.longitude = loc.getLongitude();
					fix.provider = "passive";
				}
			}
		}

		return fix;
	}

	/**
	 * A null city or country keeps the previous value. The first-location flag defaults to true
	 * and is cleared on the first call whatever the country, so later calls never touch
	 * temperature_unit.
	 */
	public void saveCurrentLocation(Context context, String city, String country) {
		if (currentInfo == null) {
			currentInfo = new LocationInfo();
		}

		if (city != null) {
			currentInfo.city = new String(city);
			PreferenceUtils.putString(context, "current_city", city);
		}
		if (country != null) {
			currentInfo.country = new String(country);
			PreferenceUtils.putString(context, "current_country",
					country);
		}

		// update the temperature unit if it is the first location running
		if (PreferenceUtils.getBoolean(context, "first_location_for_unit", true)) {
			// Only the exact name "United States" sets temperature_unit to 0; a country not known
			// yet leaves it.
			if ("United States".equals(currentInfo.country)) {
				PreferenceUtils.putInt(context, "temperature_unit", SettingWeatherActivity.UNIT_FAHRENHEIT);
			}
			PreferenceUtils.putBoolean(context, "first_location_for_unit",
					false);
		}
	}

	public LocationInfo getCurrentInfo(Context context) {
		if (currentInfo == null) {
			currentInfo = new LocationInfo();
		}
		currentInfo.city = PreferenceUtils.getString(context, "current_city",
				"Unknown");
		currentInfo.country = PreferenceUtils.getString(context, "current_country",
				"Unknown");
		return currentInfo;
	}

	/**
	 * A second call before the message arrives replaces the handler and code for all running
	 * lookups, so only the latest caller is notified.
	 */
	public void requestLocation(Handler handler, int what) {
		callbackHandler = handler;
		callbackWhat = what;

		// 优先使用Google地理位置查找功能；
		startGoogleLookup();
	}

}
