/*
 * Runs Robolectric tests of the weather side of the app against a stub backend server shared by
 * the whole class. The tests cover the downloaded city database, the city search list, the
 * fetching and storing of weather per saved city, the paged detail screen, the settings screen
 * with its temperature unit, and device location with reverse geocoding. Singletons such as
 * CityNotifier and LocationHelper are reset through reflection to act like a fresh process reading
 * stored state. The helpers await, awaitCityDb and awaitLocation block on background results and
 * then drain the main looper. requests counts what the server received, so the tests can check how
 * many calls were made.
 */
package com.welrovan.app.free;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.app.free.data.CityDatabase;
import com.welrovan.app.free.data.CityDbLoader;
import com.welrovan.app.free.data.CityInfo;
import com.welrovan.app.free.data.CityNotifier;
import com.welrovan.app.free.data.LocationHelper;
import com.welrovan.app.free.data.LocationInfo;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.StoragePaths;
import com.welrovan.app.free.widget.PageContainerX;
import com.welrovan.stub.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	@Rule
	public final AppThreads threads = new AppThreads();
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start();
		// The property is set once here because no test in this class changes it.
		System.setProperty("api.base.url", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds (background threads post to it). */
	private static void await(Callable<Boolean> cond) throws Exception {
		AppThreads.waitFor(cond);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File dbFile() {
		// This is the file the app writes the downloaded city database to.
		return new File(StoragePaths.getBaseDir(), "citys.db");
	}

	/** The city database the start of the app fetches, fully written and marked ready. */
	private static void awaitCityDb() throws Exception {
		// The expected size is taken from the classpath resource the stub server serves. Waiting
		// until the file on disk has exactly that length and status has reached 1 keeps a partly
		// written file from passing.
		InputStream in = WeatherTest.class.getClassLoader().getResourceAsStream("server/files/citys.db");
		final long size = in.available();
		in.close();
		await(() -> dbFile().length() == size && CityDatabase.status == 1);
	}

	/**
	 * Counts the requests to path whose param equals value. value is the receiver of equals, so a
	 * request without that param counts as no match rather than failing.
	 */
	private static int requests(String path, String param, String value) {
		int n = 0;
		for (Map<String, String> p : server.received(path)) {
			n += value.equals(p.get(param)) ? 1 : 0;
		}
		return n;
	}

	private static List<String> names(List<CityInfo> cities) {
		List<String> out = new ArrayList<String>();
		for (CityInfo ci : cities) {
			out.add(ci.city);
		}
		return out;
	}

	// ---- job 1: the city database ---------------------------------------------------------------

	@Test
	public void cityDatabaseDownloadsOnceItsAddressArrivesAndIsSearched() throws Exception {
		// The application's start asked for the address and downloaded the file with no other call.
		awaitCityDb();
		ArrayList found = CityDatabase.getInstance().searchCities("an");
		List<String> cities = new ArrayList<String>();
		for (Object o : found) {
			cities.add(((LocationInfo) o).city);
		}
		// "an" matches five cities, San Francisco and Manchester among them.
		assertEquals(5, cities.size());
		assertTrue(cities.contains("San Francisco") && cities.contains("Manchester"));
		// When nothing matches, searchCities returns null rather than an empty list.
		assertNull(CityDatabase.getInstance().searchCities("Atlantis"));

		AppThreads.settle();
		// Fresh install, home screen first: the database is wanted before the address is known.
		CityDatabase.status = 0;
		PreferenceUtils.putString(app(), CityDbLoader.CITY_DB_URL_KEY, null);
		assertTrue(dbFile().delete());
		// With no file and no known address, ensureDatabase reports false and cannot start a
		// download.
		assertFalse(CityDatabase.getInstance().ensureDatabase(true));
		assertFalse(CityDatabase.getInstance().isReady());
		int downloads = server.received("files/citys.db").size();
		CityDbLoader.getInstance().fetchCityDbUrl(app());
		awaitCityDb();
		// Once the address is fetched, exactly one more download happens.
		assertEquals(downloads + 1, server.received("files/citys.db").size());
		assertTrue(CityDatabase.getInstance().isReady());
		// Checking again after isReady shows that isReady itself started no further download.
		assertEquals(downloads + 1, server.received("files/citys.db").size());
	}

	// ---- job 2: the city list -------------------------------------------------------------------

	/** Types text and waits until the list shows the expected number of cities that match it. */
	private static void type(ActivityController<CityListActivity> c, final String text, final int expected)
			throws Exception {
		final CityListActivity a = c.get();
		((EditText) a.findViewById(R.id.search_text)).setText(text);
		// The wait requires every shown city to contain the text, ignoring case, and the count to
		// equal expected. This way a list left over from the previous text cannot pass early, for
		// example 1 entry still shown while the count for "Atlantis" should be 0.
		await(() -> {
			// filteredCities is read under the activity's own lock, the same object the activity
			// uses to guard the list while it is rebuilt.
			synchronized (a.lock) {
				for (Object o : a.filteredCities) {
					if (!((LocationInfo) o).city.toLowerCase().contains(text.toLowerCase())) {
						return false;
					}
				}
				return a.filteredCities.size() == expected;
			}
		});
	}

	private static View row(CityListActivity a, String city) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// The loop starts at 1 because position 0 is the header row. If the city is not found, the
		// test fails with its name.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (city.equals(((TextView) v.findViewById(R.id.city_name)).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError(city + " not listed");
	}

	@Test
	public void cityListSearchesByNameAndTapAddsTheCity() throws Exception {
		awaitCityDb();
		LocationHelper.getInstance().saveCurrentLocation(app(), "Tokyo", "Japan");
		ActivityController<CityListActivity> c = Robolectric.buildActivity(CityListActivity.class).setup();
		CityListActivity a = c.get();
		View clear = a.findViewById(R.id.clear_btn);
		ListView list = (ListView) a.findViewById(R.id.list);

		type(c, "Par", 1);
		assertEquals(View.VISIBLE, clear.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(a.headerType, list.getAdapter().getItemViewType(0));
		assertEquals("France", ((TextView) row(a, "Paris").findViewById(R.id.country_name)).getText().toString());

		type(c, "Atlantis", 0);
		assertEquals(0, list.getAdapter().getCount());

		clear.performClick();
		assertEquals("", ((EditText) a.findViewById(R.id.search_text)).getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		// An empty search shows all 15 cities in the database.
		type(c, "", 15);

		type(c, "Osa", 1);
		row(a, "Osaka").performClick();
		assertTrue(a.isFinishing());
		// Tokyo was saved as current before the tap, so it heads the list, and adding Osaka leaves
		// the current city unchanged.
		assertEquals("[Tokyo, Osaka]", names(CityNotifier.getInstance().getCities()).toString());
		assertEquals("Tokyo", LocationHelper.getInstance().getCurrentInfo(app()).city);
	}

	@Test
	public void cityListOpenedToSetTheCurrentCitySetsIt() throws Exception {
		awaitCityDb();
		Intent intent = new Intent(app(), CityListActivity.class).putExtra("SET_CURRENT_CITY", true);
		ActivityController<CityListActivity> c = Robolectric.buildActivity(CityListActivity.class, intent).setup();
		// With SET_CURRENT_CITY set, the tap makes the city current, and the saved list then holds
		// just that one city.
		type(c, "Lyo", 1);
		row(c.get(), "Lyon").performClick();
		LocationInfo current = LocationHelper.getInstance().getCurrentInfo(app());
		assertEquals("Lyon", current.city);
		assertEquals("France", current.country);
		assertEquals(1, CityNotifier.getInstance().getCities().size());
	}

	@Test
	public void tapWhileTheCurrentCityIsUnknownAlsoMakesItCurrent() throws Exception {
		awaitCityDb();
		// No current city has been saved in this test, so the tap both adds Berlin and makes it
		// current.
		ActivityController<CityListActivity> c = Robolectric.buildActivity(CityListActivity.class).setup();
		type(c, "Berl", 1);
		row(c.get(), "Berlin").performClick();
		assertEquals("Berlin", LocationHelper.getInstance().getCurrentInfo(app()).city);
		assertEquals("[Berlin]", names(CityNotifier.getInstance().getCities()).toString());
	}

	// ---- job 3: weather data --------------------------------------------------------------------

	@Test
	public void weatherOfTheSavedCitiesIsFetchedKeptAndRemoved() throws Exception {
		// first keeps the original store because the singleton is swapped out later, and await
		// still reads through it.
		final CityNotifier first = CityNotifier.getInstance();
		CityNotifier cn = first;
		cn.addCity("Paris", "France");
		cn.addCity("New York", "United States");
		// Adding Paris a second time is ignored: the list stays Tokyo, Paris, New York.
		cn.addCity("Paris", "France");
		LocationHelper.getInstance().saveCurrentLocation(app(), "Tokyo", "Japan");
		assertNull(cn.getWeather(app()));

		final int[] got = new int[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				got[0] = msg.what;
			}
		};
		// requestUpdate fetches the cities' weather and then sends a message with what = 4 to the
		// handler.
		cn.requestUpdate(app(), handler, 4);
		await(() -> got[0] == 4 && first.getCities().get(2).weatherData != null);
		// Even though Paris was added twice, each city is fetched only once; New York is asked for
		// exactly once by city and once by country.
		assertEquals(1, requests("weather", "city", "New York"));
		assertEquals(1, requests("weather", "country", "United States"));

		// a restart: a new store reads what the old one kept
		Field instance = CityNotifier.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private static instance makes the next getInstance build a new store from
		// what was saved.
		instance.set(null, null);
		cn = CityNotifier.getInstance();
		List<CityInfo> cities = cn.getCities();
		assertEquals("[Tokyo, Paris, New York]", names(cities).toString());
		assertEquals("8", cities.get(1).temperature);
		assertEquals(5, cities.get(2).forecasts.size());
		assertEquals("-3", cities.get(2).forecasts.get(0).minTemperature);
		// The first forecast day for New York has a minimum of -3 and maps to the snow icon.
		assertEquals(R.drawable.weather_snow, cities.get(2).forecasts.get(0).iconResId);
		CityInfo current = cn.getWeather(app());
		assertEquals("10", current.temperature);
		assertNotNull(current.weatherIcon);
		assertEquals(5, cn.getForecastList().size());

		cn.removeCity("Paris", "France");
		assertEquals("[Tokyo, New York]", names(cn.getCities()).toString());
		cn.addCity("Paris", "France");
		// Removing a city drops its weather, so re-adding Paris starts with no weatherData.
		assertNull(cn.getCities().get(2).weatherData);
	}

	@Test
	public void weatherOfACityTheServerDoesNotKnowStaysUnknown() {
		CityInfo ci = new CityInfo();
		ci.city = "Atlantis";
		ci.country = "Nowhere";
		// An unknown city makes fetchWeather return false and leaves weatherData untouched.
		assertFalse(CityNotifier.getInstance().fetchWeather(ci));
		assertNull(ci.weatherData);
	}

	// ---- job 4: weather detail ------------------------------------------------------------------

	private static void swipe(View v, float fromX, float toX) {
		// Sends DOWN at fromX, four MOVE events spaced evenly 100 ms apart, and UP at 500 ms, all
		// at y = 100. Going from 0.8 to 0.1 of the width, each move covers 0.175 of it.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static String pageText(PageContainerX pager, int page, int id) {
		return ((TextView) pager.getChildAt(page).findViewById(id)).getText().toString();
	}

	@Test
	public void weatherDetailShowsOnePagePerCityCurrentFirst() throws Exception {
		CityNotifier.getInstance().addCity("Paris", "France");
		CityNotifier.getInstance().addCity("Sydney", "Australia");
		LocationHelper.getInstance().saveCurrentLocation(app(), "Sydney", "Australia");
		WeatherDetailActivity a = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		final PageContainerX pager = (PageContainerX) a.findViewById(R.id.weather_page);
		TextView title = (TextView) a.findViewById(R.id.current_city_title);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.weather_indicator);

		// Sydney is both saved and current but gets only one page, first, so Paris and Sydney give
		// 2 pages and 2 indicator dots.
		assertEquals(2, pager.getChildCount());
		assertEquals("Sydney", title.getText().toString());
		assertEquals(2, dots.getChildCount());
		await(() -> pageText(pager, 0, R.id.weather_temperature).equals("26\u2103")
				&& pageText(pager, 1, R.id.weather_temperature).equals("8\u2103"));
		assertEquals("sunny", pageText(pager, 0, R.id.weather_condition));
		// The graph's content description lists five forecast days separated by ", ", and the last
		// one shows a 19 to 25 degree range.
		String graph = pager.getChildAt(0).findViewById(R.id.weather_graph).getContentDescription().toString();
		assertTrue(graph, graph.endsWith(" 19\u2103-25\u2103"));
		assertEquals(5, graph.split(", ").length);

		swipe(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.1f);
		assertEquals(1, pager.getCurrentPage());
		assertEquals("Paris", title.getText().toString());
		assertEquals(R.drawable.weather_indicator_selected,
				shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		swipe(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.1f);
		// A left swipe on the last page leaves the pager on page 1.
		assertEquals(1, pager.getCurrentPage());
		swipe(pager, pager.getWidth() * 0.1f, pager.getWidth() * 0.8f);
		assertEquals("Sydney", title.getText().toString());

		a.findViewById(R.id.weather_setting_icon).performClick();
		assertEquals(SettingWeatherActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weatherDetailWithoutCitiesShowsOneUnknownPage() {
		WeatherDetailActivity a = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		PageContainerX pager = (PageContainerX) a.findViewById(R.id.weather_page);
		// With no saved or current city, the pager still shows one page filled with the unknown
		// strings.
		assertEquals(1, pager.getChildCount());
		assertEquals(a.getString(R.string.unkown_city),
				((TextView) a.findViewById(R.id.current_city_title)).getText().toString());
		assertEquals(a.getString(R.string.unkown_weather), pageText(pager, 0, R.id.weather_temperature));
	}

	// ---- job 5: weather settings ----------------------------------------------------------------

	@Test
	public void weatherSettingsListDeleteAndAddCities() throws Exception {
		awaitCityDb();
		CityNotifier.getInstance().addCity("London", "United Kingdom");
		CityNotifier.getInstance().addCity("Munich", "Germany");
		ActivityController<SettingWeatherActivity> c = Robolectric.buildActivity(SettingWeatherActivity.class).setup();
		SettingWeatherActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.weather_city_list);
		// Two saved cities plus a trailing row make 3 entries. Once London is deleted, that
		// trailing row moves to position 1 and opens the city list for adding.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(a.getString(R.string.unkown_city),
				((TextView) a.findViewById(R.id.location_city_text)).getText().toString());

		View first = list.getAdapter().getView(0, null, list);
		assertEquals("London", ((TextView) first.findViewById(R.id.weather_city_text)).getText().toString());
		first.findViewById(R.id.weather_city_delete).performClick();
		// The delete's list update is posted to the main looper, so it must run before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Munich]", names(CityNotifier.getInstance().getCities()).toString());
		assertEquals(2, list.getAdapter().getCount());

		a.findViewById(R.id.location_layout).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), started.getComponent().getClassName());
		// The location row opens the city list with SET_CURRENT_CITY set to true; the add row
		// opens it without, and also finishes the settings screen.
		assertTrue(started.getBooleanExtra("SET_CURRENT_CITY", false));

		list.getAdapter().getView(1, null, list).performClick();
		started = shadowOf(a).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(started.getBooleanExtra("SET_CURRENT_CITY", false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void chosenTemperatureUnitShowsInSettingsAndDetail() throws Exception {
		// a current city that is not saved still gets its page
		LocationHelper.getInstance().saveCurrentLocation(app(), "Beijing", "China");
		ActivityController<SettingWeatherActivity> c = Robolectric.buildActivity(SettingWeatherActivity.class).setup();
		assertEquals("Beijing", ((TextView) c.get().findViewById(R.id.location_city_text)).getText().toString());
		TextView unit = (TextView) c.get().findViewById(R.id.temperature_unit_text);
		assertEquals("\u2103", unit.getText().toString());
		c.get().findViewById(R.id.temperature_unit_layout).performClick();
		assertEquals(SingleSelectActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// The options are Fahrenheit first and Celsius second, and index 1 (Celsius) starts out
		// selected.
		assertEquals("[\u2109, \u2103]", java.util.Arrays.toString(SingleSelectActivity.items));
		assertEquals(1, SingleSelectActivity.selectedIndex);
		// Picking index 0 through the static listener stands in for the selection screen. The
		// pause and resume then make the settings screen redraw the unit.
		SingleSelectActivity.listener.onOptionSelected(0);
		c.pause().resume();
		assertEquals("\u2109", unit.getText().toString());

		WeatherDetailActivity d = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		final PageContainerX pager = (PageContainerX) d.findViewById(R.id.weather_page);
		// 3 °C is 37.4 °F; the forecast's -4..5 °C is 24..41 °F
		await(() -> pageText(pager, 0, R.id.weather_temperature).equals("37\u2109"));
		String graph = pager.getChildAt(0).findViewById(R.id.weather_graph).getContentDescription().toString();
		assertTrue(graph, graph.contains(" 24\u2109-41\u2109"));
	}

	// ---- job 6: location ------------------------------------------------------------------------

	private static void awaitLocation() throws Exception {
		final int[] got = new int[1];
		// The handler records msg.what, and the helper waits for the 6 it passed to
		// requestLocation.
		LocationHelper.getInstance().requestLocation(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				got[0] = msg.what;
			}
		}, 6);
		await(() -> got[0] == 6);
	}

	@Test
	public void deviceFixIsGeocodedAndTheFirstFixInTheUnitedStatesSetsFahrenheitOnce() throws Exception {
		// Granting both location permissions and enabling GPS with a last-known fix lets
		// requestLocation use the device fix.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.70);
		fix.setLongitude(-122.40);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		awaitLocation();
		// The fix 37.70, -122.40 is sent as "37.7,-122.4" and geocoded once.
		assertEquals(1, requests("geocode", "latlng", "37.7,-122.4"));
		LocationHelper helper = LocationHelper.getInstance();
		LocationInfo stored = helper.getStoredInfo(app());
		assertEquals("San Francisco", stored.city);
		assertEquals("United States", stored.country);
		assertEquals("US", PreferenceUtils.getString(app(), "key_location_country_short_name", ""));

		helper.saveCurrentLocation(app(), stored.city, stored.country);
		// The first saved location in the United States switches the unit to index 0, Fahrenheit.
		assertEquals(0, PreferenceUtils.getInt(app(), "temperature_unit", 1));
		PreferenceUtils.putInt(app(), "temperature_unit", 1);
		helper.saveCurrentLocation(app(), "New York", "United States");
		// A later save in the United States leaves the user's choice of 1 unchanged, because the
		// switch happens only on the first save.
		assertEquals(1, PreferenceUtils.getInt(app(), "temperature_unit", 0));

		// a new process whose first save has no country yet keeps the unit
		Field instance = LocationHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PreferenceUtils.putBoolean(app(), "first_location_for_unit", true);
		// After the simulated restart, the flag is set again, but a save with a null country does
		// not change the unit.
		LocationHelper.getInstance().saveCurrentLocation(app(), "Paris", null);
		assertEquals(1, PreferenceUtils.getInt(app(), "temperature_unit", 0));
	}

	@Test
	public void withoutAFixTheLocationEndpointAnswers() throws Exception {
		int before = server.received("geocode").size();
		awaitLocation();
		// Without a device fix, no geocode request is made, and the stored city comes from the
		// location endpoint instead.
		assertEquals(before, server.received("geocode").size());
		LocationInfo stored = LocationHelper.getInstance().getStoredInfo(app());
		assertEquals("Shanghai", stored.city);
		assertEquals("China", stored.country);
	}
}
