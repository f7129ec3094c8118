/*
 * Builds and fills one weather page for a city. The constructor inflates the page and binds it at
 * once from whatever the CityInfo already holds. loadWeather fetches fresh data on a new thread
 * and rebinds on the UI thread only when the fetch reports success. bind reads the temperature
 * unit from the preferences each time, so a changed unit shows on the next bind.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.app.free.data.CityInfo;
import com.welrovan.app.free.data.CityNotifier;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.widget.LineGraphicView;

/**
 * One weather page: today's temperature, icon and condition, and the forecast graph, in the unit
 * chosen in the weather settings.
 */
class WeatherItem {
	final Activity activity;
	final CityInfo city;
	private final View view;

	WeatherItem(Activity activity, CityInfo city) {
		this.activity = activity;
		this.city = city;
		// Inflated once per page; bind only updates this view's children.
		view = activity.getLayoutInflater().inflate(R.layout.weather_item, null);
		// The first bind shows cached data, or the unknown text when none has been fetched yet.
		bind();
	}

	View getView() {
		return view;
	}

	/** Fetches the city's weather off the UI thread, then shows it. */
	void loadWeather() {
		new Thread() {
			@Override
			public void run() {
				// On failure nothing is rebound, so the page keeps its previous contents.
				if (CityNotifier.getInstance().fetchWeather(city)) {
					// Views may only be changed on the UI thread, so the rebind is posted there.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bind();
						}
					});
				}
			}
		}.start();
	}

	private void bind() {
		TextView temperature = (TextView) view.findViewById(R.id.weather_temperature);
		// Without data only the temperature text is set; the icon, condition and graph keep what
		// they showed.
		if (city.weatherData == null) {
			temperature.setText(R.string.unkown_weather);
			return;
		}
		// Celsius unless the stored unit is exactly UNIT_FAHRENHEIT; a missing setting counts as
		// Celsius.
		boolean fahrenheit = PreferenceUtils.getInt(activity, SettingWeatherActivity.TEMPERATURE_UNIT_KEY,
				SettingWeatherActivity.UNIT_CELSIUS) == SettingWeatherActivity.UNIT_FAHRENHEIT;
		if (city.temperature == null) {
			temperature.setText(R.string.unkown_weather);
		} else if (fahrenheit) {
			// Converts whole Celsius to Fahrenheit and truncates; for example, "21" gives 21 × 1.8
			// + 32 = 69.8, shown as 69 with the ℉ sign.
			temperature.setText((int) (Integer.parseInt(city.temperature) * 1.8 + 32) + "\u2109");
		} else {
			// Celsius is shown as stored, with the ℃ sign.
			temperature.setText(city.temperature + "\u2103");
		}
		((ImageView) view.findViewById(R.id.weather_icon)).setImageBitmap(city.weatherIcon);
		((TextView) view.findViewById(R.id.weather_condition)).setText(city.condition);
		((LineGraphicView) view.findViewById(R.id.weather_graph)).setForecast(city.forecasts, fahrenheit);
	}
}
