/*
 * Shows one weather page per saved city in a swipeable pager, with a row of dots marking the
 * current page. onResume rebuilds everything on each visit: it clears the pager, reloads the
 * cities from CityNotifier, moves the city matching the current location to the front, adds a
 * WeatherItem page per city and starts loading weather for cities with no data.
 * WeatherPageChangeListener is handed this activity, and updateIndicator redraws the dots.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.app.free.data.CityInfo;
import com.welrovan.app.free.data.CityNotifier;
import com.welrovan.app.free.data.LocationHelper;
import com.welrovan.app.free.data.LocationInfo;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.widget.PageContainerX;

import java.util.ArrayList;

public class WeatherDetailActivity extends Activity implements
		View.OnClickListener {
	private PageContainerX pager;
	String TAG = "WeatherDetailActivity";

	TextView cityTitle;

	private ImageView settingIcon;

	private LinearLayout indicatorLayout;

	/**
	 * Rebuilds one dot per city, highlighting the one at position. Each dot is 10dp square with a
	 * 3dp margin on every side, so it takes 16dp of the row.
	 */
	final void updateIndicator(int position) {
		indicatorLayout.removeAllViews();
		for (int i = 0; i < cities.size(); i++) {
			ImageView indicator = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DisplayUtils.dpToPx(this, 10.0F),
					DisplayUtils.dpToPx(this, 10.0F));
			int margin = DisplayUtils.dpToPx(this, 3.0F);
			params.setMargins(margin, margin, margin, margin);
			params.gravity = Gravity.CENTER_VERTICAL;
			indicator.setLayoutParams(params);

			if (i == position) {
				indicator.setImageResource(R.drawable.weather_indicator_selected);
			} else {
				indicator.setImageResource(R.drawable.weather_indicator_no);
			}

			indicatorLayout.addView(indicator);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.weather_setting_icon) {
			Intent i = new Intent(this, SettingWeatherActivity.class);
			startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weather_detail);
		cityTitle = (TextView) findViewById(R.id.current_city_title);
		settingIcon = (ImageView) this.findViewById(R.id.weather_setting_icon);
		settingIcon.setOnClickListener(this);
		indicatorLayout = (LinearLayout) findViewById(R.id.weather_indicator);
		pager = (PageContainerX) findViewById(R.id.weather_page);
		pager.setOnPageChangeListener(new WeatherPageChangeListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Filled from CityNotifier on each resume and reordered so the current-location city comes
	 * first. Indicator dots follow this list.
	 */
	ArrayList cities = new ArrayList();

	/**
	 * Holds one WeatherItem per city, in the same order as cities.
	 */
	ArrayList cards = new ArrayList();

	private LocationInfo currentLocation;

	@Override
	protected void onResume() {
		super.onResume();
		pager.clearPages();
		cities.clear();
		cities.addAll(CityNotifier.getInstance().getCities());
		// With no saved cities, a single "Unknown" placeholder page is shown. cities stays empty,
		// so the indicator draws no dots.
		if (cities.size() < 1) {
			CityInfo ci = new CityInfo();
			ci.city = "Unknown";
			ci.country = "Unknown";
			WeatherItem item = new WeatherItem(this, ci);
			pager.addPage(item.getView());
		}
		cards.clear();
		currentLocation = LocationHelper.getInstance().getCurrentInfo(this);
		// A city is moved only when the location is known and both its city and country match.
		// Example: for [A, B, C] with the current city C, i=2 removes C and inserts it at 0,
		// giving [C, A, B].
		if (currentLocation != null && !currentLocation.city.equals("Unknown")
				&& !currentLocation.country.equals("Unknown")) {
			for (int i = 0; i < cities.size(); i++) {
				if (((CityInfo) cities.get(i)).city.equals(currentLocation.city)
						&& ((CityInfo) cities.get(i)).country
								.equals(currentLocation.country)) {
					CityInfo ci = (CityInfo) cities.remove(i);
					cities.add(0, ci);
				}
			}
		}
		for (int i = 0; i < cities.size(); i++) {
			WeatherItem item = new WeatherItem(this, (CityInfo) cities.get(i));
			cards.add(item);
			pager.addPage(item.getView());
			// Weather is requested only for cities that have no weatherData yet. Cities that
			// already have data reuse it.
			if (((CityInfo) cities.get(i)).weatherData == null) {
				item.loadWeather();
			}
		}
		pager.refresh();
		// Each resume rebuilds the pages and marks the first dot as selected.
		updateIndicator(0);
	}

}
