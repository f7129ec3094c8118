/*
 * Keeps the user's saved weather cities and the last weather record fetched for each city as JSON
 * text in the app's preferences, and fetches new records over HTTP. getCities merges the saved
 * list with the current location from LocationHelper. requestUpdate runs fetchWeather for each of
 * those cities on a new thread. fetchWeather fills the CityInfo passed in, then writes the raw
 * record into the store that getWeather and getCities read back. The read-modify-write of either
 * preference string runs under this singleton's monitor, so these methods don't overwrite each
 * other's changes; the network call in fetchWeather runs outside it.
 */
package com.welrovan.app.free.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.R;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The saved weather cities and their weather, fetched from ApiUrls.getWeatherUrl(). Both live in
 * the preferences so they survive a restart: "weather_cities" lists the saved cities and
 * "weather_data" maps "city|country" to the weather record last fetched for that city.
 */
public class CityNotifier {
	/**
	 * Preference key of a JSON array of {"city","country"} objects, kept in the order they were
	 * added.
	 */
	private static final String CITIES_KEY = "weather_cities";
	/**
	 * Preference key of a JSON object whose keys come from key() and whose values are the "data"
	 * objects returned by the server.
	 */
	private static final String DATA_KEY = "weather_data";
	private static CityNotifier instance;

	/**
	 * Creates the single instance lazily; the method locks on the class, so two first callers
	 * can't create two instances.
	 */
	public static synchronized CityNotifier getInstance() {
		if (instance == null) {
			instance = new CityNotifier();
		}
		return instance;
	}

	private static Context context() {
		return LaucherApplication.getInstance();
	}

	/**
	 * A location counts only when both parts are non-null and neither is the literal "Unknown";
	 * getCities and getWeather use this to decide whether the current city takes part.
	 */
	private static boolean isKnown(LocationInfo li) {
		return li != null && li.city != null && li.country != null
				&& !li.city.equals("Unknown") && !li.country.equals("Unknown");
	}

	/**
	 * Example: ("Paris", "FR") gives "Paris|FR".
	 */
	private static String key(String city, String country) {
		return city + "|" + country;
	}

	/**
	 * Text that is not valid JSON reads as an empty array, so callers get no exception; the next
	 * addCity then overwrites the bad text.
	 */
	private JSONArray savedCities(Context ctx) {
		try {
			return new JSONArray(PreferenceUtils.getString(ctx, CITIES_KEY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Text that is not valid JSON reads as an empty store, so every city shows no weather until it
	 * is fetched again.
	 */
	private JSONObject weatherStore(Context ctx) {
		try {
			return new JSONObject(PreferenceUtils.getString(ctx, DATA_KEY, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * Linear search for an exact, case-sensitive match on both fields; returns -1 when the pair is
	 * absent. Every element is expected to be an object.
	 */
	private int indexOf(JSONArray saved, String city, String country) {
		for (int i = 0; i < saved.length(); i++) {
			JSONObject o = saved.optJSONObject(i);
			if (city.equals(o.optString("city")) && country.equals(o.optString("country"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Without a stored record for the pair, no weather fields are set on the new CityInfo.
	 */
	private CityInfo toCity(Context ctx, String city, String country, JSONObject store) {
		CityInfo ci = new CityInfo();
		ci.city = city;
		ci.country = country;
		JSONObject data = store.optJSONObject(key(city, country));
		if (data != null) {
			setWeather(ctx, ci, data);
		}
		return ci;
	}

	/** The saved cities, with the current city first when it is known and not saved. */
	public synchronized ArrayList<CityInfo> getCities() {
		Context ctx = context();
		JSONArray saved = savedCities(ctx);
		JSONObject store = weatherStore(ctx);
		ArrayList<CityInfo> list = new ArrayList<CityInfo>();
		for (int i = 0; i < saved.length(); i++) {
			JSONObject o = saved.optJSONObject(i);
			list.add(toCity(ctx, o.optString("city"), o.optString("country"), store));
		}
		// The current city goes to index 0 only when it is known and not saved; a saved current
		// city keeps its saved position. Example: saved [Rome|IT, Oslo|NO] and current Paris|FR
		// give [Paris, Rome, Oslo].
		LocationInfo current = LocationHelper.getInstance().getCurrentInfo(ctx);
		if (isKnown(current) && indexOf(saved, current.city, current.country) < 0) {
			list.add(0, toCity(ctx, current.city, current.country, store));
		}
		return list;
	}

	/**
	 * Appends only when the exact pair is absent, so adding the same city twice stores one entry.
	 * A JSONException returns without saving.
	 */
	public synchronized void addCity(String city, String country) {
		Context ctx = context();
		JSONArray saved = savedCities(ctx);
		if (indexOf(saved, city, country) < 0) {
			JSONObject o = new JSONObject();
			try {
				o.put("city", city);
				o.put("country", country);
			} catch (JSONException e) {
				return;
			}
			saved.put(o);
			PreferenceUtils.putString(ctx, CITIES_KEY, saved.toString());
		}
	}

	/**
	 * Drops the pair from the saved list if it is there, then drops its stored weather unless it
	 * is the current location's city, which getCities and getWeather still show. The weather is
	 * dropped even when the pair was not in the saved list.
	 */
	public synchronized void removeCity(String city, String country) {
		Context ctx = context();
		JSONArray saved = savedCities(ctx);
		int i = indexOf(saved, city, country);
		if (i >= 0) {
			saved.remove(i);
			PreferenceUtils.putString(ctx, CITIES_KEY, saved.toString());
		}
		LocationInfo current = LocationHelper.getInstance().getCurrentInfo(ctx);
		if (!(city.equals(current.city) && country.equals(current.country))) {
			JSONObject store = weatherStore(ctx);
			store.remove(key(city, country));
			PreferenceUtils.putString(ctx, DATA_KEY, store.toString());
		}
	}

	/** The current city with its weather, or null when the city or its weather is unknown. */
	public synchronized CityInfo getWeather(Context context) {
		LocationInfo current = LocationHelper.getInstance().getCurrentInfo(context);
		if (!isKnown(current)) {
			return null;
		}
		// Weather comes only from the stored record and nothing is fetched here, so a city whose
		// record was never fetched gives null.
		CityInfo ci = toCity(context, current.city, current.country, weatherStore(context));
		return ci.weatherData == null ? null : ci;
	}

	/** The forecast days of the current city, or null. */
	public ArrayList<WeatherForecast> getForecastList() {
		// Not synchronized itself; getWeather takes the lock.
		CityInfo ci = getWeather(context());
		return ci == null ? null : ci.forecasts;
	}

	/** Fetches the weather of every city in the background, then sends what when any arrived. */
	public void requestUpdate(final Context context, final Handler handler, final int what) {
		// Every call starts a new thread. The loop iterates over the list getCities returned at
		// the start, so a city added during the run is not fetched.
		new Thread() {
			@Override
			public void run() {
				boolean updated = false;
				for (CityInfo ci : getCities()) {
					// |= does not short-circuit, so every city is fetched, and the result stays
					// true once any fetch has succeeded.
					updated |= fetchWeather(ci);
				}
				// Nothing is sent when all fetches failed or when the handler is null.
				if (updated && handler != null) {
					handler.sendEmptyMessage(what);
				}
			}
		}.start();
	}

	/**
	 * Asks the server for the weather of ci's city, expecting {"error":0,"data":{"temperature",
	 * "condition","forecast":[{"date","min","max","condition"}]}}. On success the record is stored
	 * and set on ci. Runs on the caller's thread.
	 */
	public boolean fetchWeather(CityInfo ci) {
		try {
			// City and country are form-encoded as UTF-8; for example "São Paulo" becomes
			// "S%C3%A3o+Paulo".
			String result = HttpUtil.httpGet(ApiUrls.getWeatherUrl() + "?city="
					+ URLEncoder.encode(ci.city, "UTF-8") + "&country="
					+ URLEncoder.encode(ci.country, "UTF-8"));
			if (result == null) {
				return false;
			}
			JSONObject json = new JSONObject(result);
			// A missing "error" field counts as -1, so only an explicit 0 means success.
			if (json.optInt("error", -1) != 0) {
				return false;
			}
			JSONObject data = json.getJSONObject("data");
			Context ctx = context();
			// ci is updated first. The store is then re-read and rewritten whole under the lock,
			// so fetches running at the same time, and removeCity, don't drop each other's keys.
			setWeather(ctx, ci, data);
			synchronized (this) {
				JSONObject store = weatherStore(ctx);
				store.put(key(ci.city, ci.country), data);
				PreferenceUtils.putString(ctx, DATA_KEY, store.toString());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Overwrites ci's weather from one record. forecasts is cleared first, so calling this again
	 * does not add duplicate days. temperature is null when absent. condition defaults to "",
	 * which maps to the cloudy icon.
	 */
	private void setWeather(Context ctx, CityInfo ci, JSONObject data) {
		ci.weatherData = data.toString();
		ci.temperature = data.optString("temperature", null);
		ci.condition = data.optString("condition", "");
		ci.weatherIcon = BitmapFactory.decodeResource(ctx.getResources(), iconFor(ci.condition));
		ci.forecasts.clear();
		JSONArray days = data.optJSONArray("forecast");
		// A missing "forecast" array leaves the list empty.
		for (int i = 0; days != null && i < days.length(); i++) {
			JSONObject day = days.optJSONObject(i);
			WeatherForecast f = new WeatherForecast();
			f.date = day.optString("date");
			f.minTemperature = day.optString("min", null);
			f.maxTemperature = day.optString("max", null);
			f.iconResId = iconFor(day.optString("condition"));
			ci.forecasts.add(f);
		}
	}

	/**
	 * Exact, case-sensitive match; any other value, including "" or "Sunny", gives the cloudy
	 * drawable.
	 */
	private static int iconFor(String condition) {
		if ("sunny".equals(condition)) {
			return R.drawable.weather_sunny;
		} else if ("rain".equals(condition)) {
			return R.drawable.weather_rain;
		} else if ("snow".equals(condition)) {
			return R.drawable.weather_snow;
		}
		return R.drawable.weather_cloudy;
	}
}
