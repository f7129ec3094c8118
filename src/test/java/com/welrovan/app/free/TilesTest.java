/*
 * Starts the real Launcher under Robolectric against a new local backend server per test and
 * checks each desktop tile's job: clock and calendar faces following time, the weather label and
 * its unit, the boost ring and popup, the market icon's daily refresh, the wallpaper app mark,
 * badges, tap targets and icon sizes. Tiles are found by class on the page container or bottom
 * bar, drawn into a 300 × 300 bitmap to get their hit rectangle, and inspected through private
 * fields read by reflection. ShadowLooper advances main-looper time to fire the tiles' periodic
 * refresh, and AppThreads.waitFor covers background work.
 */
package com.welrovan.app.free;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.AlarmClock;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.welrovan.app.free.data.CityDatabase;
import com.welrovan.app.free.data.CityNotifier;
import com.welrovan.app.free.data.ClickCounter;
import com.welrovan.app.free.data.FolderInfo;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.LocationHelper;
import com.welrovan.app.free.data.WallpaperHelper;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.TaskUtil;
import com.welrovan.app.free.widget.BottomBar;
import com.welrovan.app.free.widget.BoostView;
import com.welrovan.app.free.widget.CalendarWidget;
import com.welrovan.app.free.widget.ClockWidget;
import com.welrovan.app.free.widget.DesktopItem;
import com.welrovan.app.free.widget.DownloadWidget;
import com.welrovan.app.free.widget.MarketIconItem;
import com.welrovan.app.free.widget.MarketWidget;
import com.welrovan.app.free.widget.PageContainer;
import com.welrovan.app.free.widget.SettingItem;
import com.welrovan.app.free.widget.ThemeItem;
import com.welrovan.app.free.widget.WeatherWidget;
import com.welrovan.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static com.welrovan.app.free.AppThreads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The desktop tiles' jobs, on a started Launcher. */
@RunWith(RobolectricTestRunner.class)
public class TilesTest {
	@Rule
	public final AppThreads threads = new AppThreads();
	/**
	 * A new server for every test; the API base property is pointed at it each time because one
	 * test replaces it with an address where nothing answers.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		System.setProperty("api.base.url", server.baseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void clockTileFollowsTheTimeThroughTheIdleRefreshAndTapOpensTheClockApp() throws Exception {
		installApp("com.aaa.messages", null); // Robolectric resolves the messaging selector to the first launcher app
		// The clock app declares ACTION_SHOW_ALARMS, which is what a tap on the clock face has to
		// resolve to.
		ComponentName clockApp = installApp("com.example.clock", new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS));
		Launcher launcher = start();
		ClockWidget clock = tile(launcher, ClockWidget.class);
		set(clock, "hours", -1);
		set(clock, "minutes", -1);
		// Hands at -1 can match no real time, so only the refresh can set them; this first draw
		// clears needsRedraw.
		Rect hit = draw(clock);
		assertFalse((Boolean) get(clock, "needsRedraw"));

		// Five seconds of main-looper time lets the tile's periodic refresh run.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Calendar now = Calendar.getInstance();
		int shown = (Integer) get(clock, "hours") * 60 + (Integer) get(clock, "minutes");
		// Minutes on a 12-hour dial: Calendar.HOUR runs 0 to 11, so the two values differ by 0 to
		// 719; a difference of 1 allows the minute turning over, and 719 or more the wrap, e.g.
		// shown 11:59 is 719 and now 0:00 is 0.
		int off = Math.abs(now.get(Calendar.HOUR) * 60 + now.get(Calendar.MINUTE) - shown);
		assertTrue("the hands show the time", off <= 1 || off >= 719);
		assertTrue("the hands are repainted", (Boolean) get(clock, "needsRedraw"));
		draw(clock);
		assertFalse((Boolean) get(clock, "needsRedraw"));

		// Tapping the centre of the hit rectangle must start the app that handles the alarms
		// intent.
		clock.onTap(hit.centerX(), hit.centerY());
		assertEquals(clockApp, shadowOf(launcher).getNextStartedActivity().getComponent());
	}

	@Test
	public void calendarTileShowsTodayAndTurnsOverWithTheDay() throws Exception {
		Launcher launcher = start();
		// the calendar app as the loader types it (Robolectric cannot resolve the calendar selector)
		ItemInfo app = new ItemInfo();
		app.packageName = "com.example.calendar";
		app.activityName = "com.example.calendar.MainActivity";
		app.title = "Calendar";
		app.type = ItemInfo.TYPE_CALENDAR;
		app.icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		// The calendar tile is created for this item once it is on the desktop; the test finds it
		// by class right after.
		launcher.workspace.addItemToLastPage(app);
		CalendarWidget calendar = tile(launcher, CalendarWidget.class);
		Calendar today = Calendar.getInstance();
		assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), get(calendar, "dayOfMonth"));
		assertEquals(PreferenceUtils.getWeekdayName(today.get(Calendar.DAY_OF_WEEK)), get(calendar, "weekdayName"));
		assertNotNull("the date font is loaded", get(calendar, "typeface"));
		draw(calendar);
		assertFalse((Boolean) get(calendar, "needsRedraw"));

		// yesterday's face turns over at the next idle refresh
		set(calendar, "dayOfMonth", "0");
		// Day "0" is no real day of the month, so the refresh has to replace it with today's and
		// ask for a redraw.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), get(calendar, "dayOfMonth"));
		assertTrue((Boolean) get(calendar, "needsRedraw"));
	}

	@Test
	public void weatherTileShowsTheCityTemperatureInTheChosenUnitAndOpensTheWeatherScreen() throws Exception {
		// City, country and unit are stored before the launcher starts so its first weather
		// request uses them; in this test unit 0 shows Fahrenheit and 1 Celsius.
		PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "current_city", "Paris");
		PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "current_country", "France");
		PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "temperature_unit", 0);
		Launcher launcher = start();
		WeatherWidget weather = tile(launcher, WeatherWidget.class);
		Rect hit = draw(weather);

		weather.onTap(hit.centerX(), hit.centerY());
		assertEquals(WeatherDetailActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// The weather arrives after the tap, from the server on a background thread.
		waitFor(() -> weather.hasWeather());
		// Paris is 8°C on the local server, shown in °F as the setting asks
		assertEquals("46℉", weather.getTruncatedLabel(new Paint()));
		assertNotNull(((ItemInfo) weather.getItemInfo()).icon);
		draw(weather);
		// Drawing clears needRefresh once the new weather has been painted.
		assertFalse((Boolean) get(weather, "needRefresh"));

		// the next start shows the stored weather at once, in the chosen unit
		WeatherWidget again = tile(start(), WeatherWidget.class);
		draw(again);
		assertEquals("46℉", again.getTruncatedLabel(new Paint()));

		PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "temperature_unit", 1);
		// updateWeather reads the unit again; with 1 the same reading shows as 8℃.
		weather.updateWeather();
		assertEquals("8℃", weather.getTruncatedLabel(new Paint()));
	}

	@Test
	public void weatherTileWithoutCityIsUnknownAndOpensTheCityList() throws Exception {
		System.setProperty("api.base.url", "http://127.0.0.1:1/"); // no location fix, so no city
		Launcher launcher = start();
		WeatherWidget weather = tile(launcher, WeatherWidget.class);
		Rect hit = draw(weather);
		assertEquals(launcher.getString(R.string.unkown_weather), weather.getTruncatedLabel(new Paint()));
		assertFalse(weather.hasWeather());

		int status = CityDatabase.status;
		// status is forced to 1 only around the tap and put back in finally, so later tests see
		// the value they started with.
		CityDatabase.status = 1;
		try {
			weather.onTap(hit.centerX(), hit.centerY());
		} finally {
			CityDatabase.status = status;
		}
		assertEquals(CityListActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void boostTileFreesMemoryAnimatesTheRingAndOpensThePopup() throws Exception {
		Launcher launcher = start();
		BoostView boost = tile(launcher, BoostView.class);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1000 MiB total and 250 MiB free make usage 75 %, the percent the ring returns to after
		// the clean.
		memory.totalMem = 1000L << 20;
		memory.availMem = 250L << 20;
		shadowOf((ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		Rect hit = draw(boost);
		// The percent before the tap is the start the ring's fall is measured from.
		int before = (Integer) get(boost, "percent");

		boost.onTap(hit.centerX(), hit.centerY());
		assertEquals(launcher.getString(R.string.item_boosting_title), boost.getTruncatedLabel(new Paint()));
		boolean wentDown = false;
		Intent popup = null;
		// Advances the main looper 50 ms at a time, for up to 60 s of real time, noting any drop
		// in percent, until the popup activity has been started.
		for (long end = System.currentTimeMillis() + 60000; popup == null && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			wentDown |= (Integer) get(boost, "percent") < before;
			popup = shadowOf(launcher).getNextStartedActivity();
			Thread.sleep(2);
		}
		assertNotNull("PopBoostActivity opened", popup);
		// A ring already at 0 cannot go lower, so it passes without a drop.
		assertTrue("the ring animates down", before == 0 || wentDown);
		assertEquals(PopBoostActivity.class.getName(), popup.getComponent().getClassName());
		int freed = TaskUtil.getInstance().releasedMemory;
		// The popup text depends on TaskUtil's releasedMemory: the amount freed when above 0,
		// otherwise the already-perfect text.
		String expected = freed > 0 ? String.format(launcher.getString(R.string.boost_finish), freed)
				: launcher.getString(R.string.boost_allready_perfect);
		assertEquals(expected, popup.getStringExtra("releasedMen"));
		assertEquals("back to the usage after the clean", 75, (int) (Integer) get(boost, "percent"));
		assertFalse((Boolean) get(boost, "running"));
		assertEquals(launcher.getString(R.string.item_boost_title), boost.getTruncatedLabel(new Paint()));

		// the popup: amount freed, countdown ring, AdMob banner, closes by itself
		PreferenceUtils.putString(launcher, "AdSource", "Admob");
		// The popup is built from the very intent the boost tile started, with the ad source
		// preference set just before.
		PopBoostActivity pop = Robolectric.buildActivity(PopBoostActivity.class, popup).setup().get();
		assertEquals(expected, ((android.widget.TextView) pop.findViewById(R.id.free_memory_txt)).getText().toString());
		assertTrue(((ViewGroup) pop.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
		assertSame(pop.progressBar, pop.findViewById(R.id.progressbar_round));
		// Waits until the popup has queued its progress message, meaning the countdown is running.
		waitFor(() -> pop.handler.hasMessages(pop.msgProgress));
		// progressMax must by then have dropped below the freed amount, taken as 0 when nothing
		// was freed.
		assertTrue("the ring counted down", pop.progressMax < Math.max(freed, 0) || pop.progressMax < 0);
		// Four more seconds of looper time let the countdown end and close the popup.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(pop.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void boostRingIsPaintedTheSameByTheLiftedAndThePlainDraw() throws Exception {
		BoostView boost = tile(start(), BoostView.class);
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		Bitmap icon = (Bitmap) get(boost, "icon");
		// Clearing the icon and setting dirty makes each draw paint the ring into it afresh.
		icon.eraseColor(0);
		set(boost, "dirty", true);
		boost.drawNormal(canvas, new Rect(0, 0, 300, 300));
		// The copy keeps the drawNormal result before the icon is cleared for the drawIcon pass
		// with true.
		Bitmap lifted = icon.copy(Bitmap.Config.ARGB_8888, false);
		icon.eraseColor(0);
		set(boost, "dirty", true);
		boost.drawIcon(canvas, new Rect(0, 0, 300, 300), true);
		// sameAs compares size, config and every pixel.
		assertTrue(lifted.sameAs(icon));
	}

	@Test
	public void boostPopupShowsTheOtherBannerForAnotherAdSourceAndClosesOnTap() throws Exception {
		// The AdSource preference picks which banner the popup puts in its ad layout.
		PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "AdSource", "Facebook");
		// releasedMen carries the text the popup shows; any value serves here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopBoostActivity.class).putExtra("releasedMen", "x");
		PopBoostActivity pop = Robolectric.buildActivity(PopBoostActivity.class, intent).setup().get();
		assertTrue(((ViewGroup) pop.findViewById(R.id.ad_layout)).getChildAt(0) instanceof FacebookBannerAd);
		assertFalse(pop.isFinishing());
		pop.findViewById(R.id.pop_frame_ly).performClick();
		assertTrue(pop.isFinishing());
	}

	@Test
	public void marketIconIsRefreshedFromThePromoteEndpointOnceADayAndOpensTheApp() throws Exception {
		Launcher launcher = start();
		MarketIconItem market = tile(launcher, MarketIconItem.class);
		Rect hit = draw(market);
		// Waits for the stored time of the last market update, then idles so what the fetch
		// produced reaches the tile.
		waitFor(() -> PreferenceUtils.getString(launcher, "last_update_market", null) != null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, server.received("promote").size());
		assertEquals("App Market", market.getTruncatedLabel(new Paint()));
		assertEquals("2024-05-01", ItemInfo.getMarketUpdateTime(launcher));
		assertTrue(new File(MarketIconItem.getMarketIconPath()).exists());
		// The tile draws the same bitmap object its ItemInfo holds.
		assertSame(market.getItemInfo().icon, get(market, "icon"));

		// the same day: no second fetch; a day later the unchanged entry is not downloaded again
		market.checkUpdate(launcher);
		// AppThreads.settle lets any work the check started finish before the count is read.
		AppThreads.settle();
		assertEquals(1, server.received("promote").size());
		// A timestamp 25 hours old, 90,000,000 ms, is more than a day back, so the next check asks
		// the server again.
		PreferenceUtils.putString(launcher, "last_update_market", "" + (System.currentTimeMillis() - 25 * 3600 * 1000L));
		// With the icon file deleted and the entry unchanged, the check must not write the file
		// back.
		new File(MarketIconItem.getMarketIconPath()).delete();
		market.checkUpdate(launcher);
		waitFor(() -> server.received("promote").size() == 2);
		// The stored time is rewritten to now, within the last hour.
		waitFor(() -> Long.parseLong(PreferenceUtils.getString(launcher, "last_update_market", "0")) > System.currentTimeMillis() - 3600 * 1000L);
		assertFalse(new File(MarketIconItem.getMarketIconPath()).exists());

		// Without the market app installed, a tap opens a VIEW page naming its package.
		market.onTap(hit.centerX(), hit.centerY());
		Intent page = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().contains("com.vshare.market.lite"));

		// Once the package is installed the same tap launches it instead.
		ComponentName marketApp = installApp("com.vshare.market.lite", null);
		market.onTap(hit.centerX(), hit.centerY());
		assertEquals(marketApp.getPackageName(), shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
		Bitmap installedIcon = market.getItemInfo().icon;
		// Removing the package again gives the tile a new icon bitmap and writes the icon file.
		launcher.workspace.removePackage(marketApp.getPackageName());
		assertTrue("the masked icon is rebuilt from the saved original", new File(MarketIconItem.getMarketIconPath()).exists());
		assertNotSame(installedIcon, market.getItemInfo().icon);

		MarketWidget web = tile(launcher, MarketWidget.class);
		web.onTap(0, 0);
		assertEquals(WebActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wallpaperTileMarksTheMissingAppAndOpensItsStorePageOrLaunchesIt() throws Exception {
		Launcher launcher = start();
		DownloadWidget download = tile(launcher, DownloadWidget.class);
		String pkg = WallpaperHelper.getWallpaperPackage();
		// The mark is the tile's mask bitmap, drawn while the wallpaper app's package is not
		// installed.
		Bitmap mask = (Bitmap) get(download, "mask");
		assertTrue(drawCalls(download).contains(mask));
		// The hit rectangle is the one left by the draw drawCalls just made.
		Rect hit = download.getHitRect();
		download.onTap(hit.centerX(), hit.centerY());
		Intent store = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store URL may carry the details path encoded or plain, so both forms are accepted.
		assertTrue(store.getDataString().contains("details%3Fid%3D" + pkg) || store.getDataString().contains("details?id=" + pkg));

		ComponentName app = installApp(pkg, null);
		assertFalse("no mark once installed", drawCalls(download).contains(mask));
		download.onTap(hit.centerX(), hit.centerY());
		assertEquals(app.getPackageName(), shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void settingsAndThemeTilesOpenTheirScreensAndShowBadges() throws Exception {
		Launcher launcher = start();
		SettingItem settings = tile(launcher, SettingItem.class);
		assertTrue("new-feature badge", settings.getBadgeCount() > 0);
		final ArrayList<Float> badgeSizes = new ArrayList<Float>();
		// A canvas that records the text size whenever the badge number is drawn as text.
		settings.drawWithLabel(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.equals(String.valueOf(settings.getBadgeCount()))) {
					badgeSizes.add(paint.getTextSize());
				}
				super.drawText(text, x, y, paint);
			}
		}, new Rect(0, 0, 300, 300));
		// Exactly one badge number drawn, at DisplayUtils' badge text size.
		assertEquals("the number fits the badge", Arrays.asList((float) DisplayUtils.getBadgeTextSize()), badgeSizes);
		Rect hit = draw(settings);
		// In edit mode the tile ignores taps; after leaving it the same tap opens settings.
		launcher.workspace.enterEditMode();
		settings.onTap(hit.centerX(), hit.centerY());
		assertNull("taps are ignored while editing", shadowOf(launcher).getNextStartedActivity());
		launcher.workspace.exitEditMode();
		settings.onTap(hit.centerX(), hit.centerY());
		assertEquals(SettingActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		ThemeItem theme = tile(launcher, ThemeItem.class);
		// Records a show for the theme key, then a second of looper time lets the tile take
		// ClickCounter's total as its badge.
		ClickCounter.getInstance().recordShow(0, ItemInfo.KEY_THEME);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(ClickCounter.getInstance().getTotal(ItemInfo.KEY_THEME), theme.getBadgeCount());
		assertTrue(theme.getBadgeCount() > 0);
		hit = draw(theme);
		theme.onTap(hit.centerX(), hit.centerY());
		assertEquals(ThemeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertEquals("the badge is cleared on tap", 0, theme.getBadgeCount());
	}

	@Test
	public void pictureTilesAreDrawnAtTheIconSize() throws Exception {
		Launcher launcher = start();
		for (Class<? extends DesktopItem> type : Arrays.asList(SettingItem.class, ThemeItem.class,
				DownloadWidget.class, MarketWidget.class, MarketIconItem.class)) {
			// After a draw, every picture tile's hit rectangle must be exactly the icon size,
			// whatever the 300 × 300 cell.
			Rect hit = draw(tile(launcher, type));
			assertEquals(type.getSimpleName(), DisplayUtils.getIconWidth(), hit.width());
			assertEquals(type.getSimpleName(), DisplayUtils.getIconHeight(), hit.height());
		}
	}

	@Test
	public void resumeRefreshesTheWeatherTileForANewCityOrUnitWithoutOpeningTheWeatherScreen() throws Exception {
		PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "current_city", "Paris");
		PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "current_country", "France");
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		waitFor(() -> controller.get().loaded);
		Launcher launcher = controller.get();
		WeatherWidget weather = tile(launcher, WeatherWidget.class);
		// Berlin replaces Paris as the saved location, with unit 0, and its weather is fetched
		// before the launcher resumes.
		LocationHelper.getInstance().saveCurrentLocation(launcher, "Berlin", "Germany");
		PreferenceUtils.putInt(launcher, "temperature_unit", 0);
		CityNotifier.getInstance().requestUpdate(launcher, null, 0);
		waitFor(() -> CityNotifier.getInstance().getWeather(launcher) != null);

		// Resuming is what refreshes the tile here; no tap or refresh call is made.
		controller.pause().resume();
		assertNull("the weather screen does not open by itself", shadowOf(launcher).getNextStartedActivity());
		// 35℉ and 2℃ are the same reading: 2 × 9/5 + 32 = 35.6 °F, shown as 35.
		assertEquals("35℉", weather.getTruncatedLabel(new Paint()));
		// the unit chosen in the weather settings shows on the next return
		PreferenceUtils.putInt(launcher, "temperature_unit", 1);
		controller.pause().resume();
		assertEquals("2℃", weather.getTruncatedLabel(new Paint()));
	}

	@Test
	public void folderPreviewLeavesTheLiveClockTileDrawable() throws Exception {
		Launcher launcher = start();
		ItemInfo app = new ItemInfo();
		app.packageName = "com.example.clock";
		app.activityName = "com.example.clock.MainActivity";
		app.title = "Clock";
		app.type = ItemInfo.TYPE_CLOCK;
		app.icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		launcher.workspace.addItemToLastPage(app);
		ClockWidget clock = tile(launcher, ClockWidget.class);
		// Rendering a folder icon that holds the clock must leave the clock's own icon bitmap
		// unrecycled, so drawing the tile afterwards still works.
		FolderInfo folder = new FolderInfo();
		folder.addItem(clock.getItemInfo());
		folder.renderIcon(launcher);
		assertFalse(((Bitmap) get(clock, "icon")).isRecycled());
		draw(clock);
	}

	// ---- helpers ----

	private static ComponentName installApp(String pkg, IntentFilter extra) {
		// Registers the package and its activity with Robolectric's package manager, with a
		// MAIN/LAUNCHER filter so it counts as a launcher app.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = pkg;
		ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
		// An extra filter, such as ACTION_SHOW_ALARMS, lets implicit intents of that kind resolve
		// to the same activity.
		if (extra != null) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, extra);
		}
		return component;
	}

	private static Launcher start() throws Exception {
		// Builds and starts the activity, waits for its loaded flag, then drains the main looper
		// so the tiles' first posted work has run.
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		waitFor(() -> controller.get().loaded);
		ShadowLooper.idleMainLooper();
		return controller.get();
	}


	@SuppressWarnings("unchecked")
	private static <T extends DesktopItem> T tile(Launcher launcher, Class<T> type) {
		ArrayList<DesktopItem> all = new ArrayList<DesktopItem>();
		// Page container items come before bottom-bar items, and the first instance of the class
		// wins.
		all.addAll(((PageContainer) launcher.findViewById(R.id.page_container)).getItemList());
		all.addAll(((BottomBar) launcher.findViewById(R.id.bottombar)).getItemList());
		for (DesktopItem item : all) {
			if (type.isInstance(item)) {
				return (T) item;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " on the desktop");
	}

	/** Draws the tile with its label into a cell and returns its hit rectangle. */
	private static Rect draw(DesktopItem item) {
		// A 300 × 300 bitmap serves as the cell; only the hit rectangle the draw leaves behind is
		// kept.
		item.drawWithLabel(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)), new Rect(0, 0, 300, 300));
		// A copy, so the caller's rectangle stays as it was at this draw.
		return new Rect(item.getHitRect());
	}

	/** The bitmaps a plain draw of the tile paints. */
	private static ArrayList<Bitmap> drawCalls(DesktopItem item) {
		final ArrayList<Bitmap> drawn = new ArrayList<Bitmap>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn.add(bitmap);
				super.drawBitmap(bitmap, src, dst, paint);
			}
		};
		item.drawWithLabel(canvas, new Rect(0, 0, 300, 300));
		return drawn;
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		// Walks from the object's class up through its superclasses, so private fields declared on
		// a base tile class are found too.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				// setAccessible opens private fields for both get and set.
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}

	private static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target, value);
	}
}
