/*
 * Drives a real Launcher through Robolectric against a local BackendServer and checks badges,
 * package and reset broadcasts, dialogs and uploads. setUp starts the server, points the
 * api.base.url property at it, clears singletons that survive between tests and marks this app as
 * installed just now; start() then sets up the Launcher and waits for its loaded flag. Tiles are
 * found by scanning the page container and the bottom bar, dialogs by reflection on Launcher's
 * fields, and started intents by draining the shadow's queue. The AppThreads rule settles the
 * app's threads after each test.
 */
package com.welrovan.app.free;

import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.widget.TextView;

import com.welrovan.app.free.data.AdLoader;
import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.ClickCounter;
import com.welrovan.app.free.data.HiddenAppManager;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.LocationHelper;
import com.welrovan.app.free.data.NotificationCache;
import com.welrovan.app.free.data.Provider;
import com.welrovan.app.free.service.NotificationListenService;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.widget.BottomBar;
import com.welrovan.app.free.widget.DesktopItem;
import com.welrovan.app.free.widget.PageContainer;
import com.welrovan.app.free.widget.SettingItem;
import com.welrovan.app.free.widget.ThemeItem;
import com.welrovan.stub.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.welrovan.app.free.AppThreads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Badges, system events and the launcher's prompts, on a started Launcher. */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {
	@Rule
	public final AppThreads threads = new AppThreads();
	/**
	 * One day in milliseconds, 86,400,000, as a long so installedFor multiplies in long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Package of the fake messaging app; its smsto SENDTO filter marks it as such.
	 */
	private static final String SMS_APP = "com.example.sms";
	private BackendServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can pause and resume the same Launcher and rerun its resume-time checks.
	 */
	private ActivityController<Launcher> controller;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		// Each test gets a new server on a new address, so the property is set anew; the
		// failed-upload test replaces it mid-test the same way.
		System.setProperty("api.base.url", server.baseUrl());
		// These singletons outlive a test, so counts and cached notifications from one test would
		// add to the next.
		ClickCounter.getInstance().clear();
		NotificationCache.getInstance().clear();
		// Static flag, reset so each test starts as if the ad loader never ran.
		AdLoader.initialized = false;
		// Install time now, so the rate and share prompts stay off unless a test moves it back.
		installedFor(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void unreadSmsAndMmsShowOnTheMessagingAppAndFollowTheProvider() throws Exception {
		// TableProvider answers for both authorities, so the rows inserted below are what the
		// launcher counts.
		Robolectric.setupContentProvider(TableProvider.class, "sms");
		Robolectric.setupContentProvider(TableProvider.class, "mms");
		IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
		sendTo.addDataScheme("smsto");
		installApp(SMS_APP, sendTo);
		insert("content://sms/inbox", "type", 1, "read", 0);
		insert("content://sms/inbox", "type", 1, "read", 1);
		insert("content://sms/sent", "type", 2, "read", 0);
		insert("content://mms/inbox", "type", 0, "read", 0);
		Launcher launcher = start();
		DesktopItem sms = tile(launcher, SMS_APP);
		// Of the four rows, the unread inbox SMS and the unread MMS count; the read SMS and the
		// sent SMS do not, giving 2.
		assertEquals(2, sms.getBadgeCount());

		// a new SMS reaches the badge through the observer on content://sms
		insert("content://sms/inbox", "type", 1, "read", 0);
		ShadowLooper.idleMainLooper();
		assertEquals(3, sms.getBadgeCount());
		// MMS changes are announced on the combined MMS-SMS address
		insert("content://mms/inbox", "type", 0, "read", 0);
		app.getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_URI, null);
		ShadowLooper.idleMainLooper();
		assertEquals(4, sms.getBadgeCount());
	}

	@Test
	public void missedCallsShowOnThePhoneAppAndUpdateOnThePhoneBroadcast() throws Exception {
		Robolectric.setupContentProvider(TableProvider.class, "call_log");
		installApp("com.example.dialer", new IntentFilter(Intent.ACTION_DIAL));
		insert("content://call_log/calls", "type", 3, "new", 1);
		insert("content://call_log/calls", "type", 3, "new", 0);
		insert("content://call_log/calls", "type", 1, "new", 1);
		Launcher launcher = start();
		DesktopItem phone = tile(launcher, "com.example.dialer");
		// Only a missed call (type 3) still marked new counts: the seen missed call and the new
		// incoming call (type 1) do not, giving 1.
		assertEquals(1, phone.getBadgeCount());

		insert("content://call_log/calls", "type", 3, "new", 1);
		assertEquals("no recount before the broadcast", 1, phone.getBadgeCount());
		// The missed-call broadcast is what makes the launcher count again, so 1 becomes 2.
		app.sendBroadcast(new Intent("com.android.phone.NotificationMgr.MissedCall_intent"));
		ShadowLooper.idleMainLooper();
		assertEquals(2, phone.getBadgeCount());
	}

	@Test
	public void postedAndRemovedNotificationsCountPerAppAndSumOnTheFolder() throws Exception {
		installApp("com.example.chat", null);
		installApp("com.example.mail", null);
		// The mail app lives in a folder, so its count shows on the folder tile, not on a tile of
		// its own.
		putInFolder("com.example.mail");
		Launcher launcher = start();
		DesktopItem chat = tile(launcher, "com.example.chat");
		DesktopItem folder = folderTile(launcher);
		NotificationListenService service = Robolectric.buildService(NotificationListenService.class).create().get();

		// Counts: ids 7 and 8 give chat 2, the repost of 7 adds nothing, and mail's one
		// notification gives the folder 1.
		StatusBarNotification first = post(service, "com.example.chat", 7);
		post(service, "com.example.chat", 8);
		service.onNotificationPosted(first); // an update of a shown notification is no new one
		post(service, "com.example.mail", 3);
		// Counts reach the tiles only after the counter's delayed flush.
		flush();
		assertEquals(2, chat.getBadgeCount());
		assertEquals(1, folder.getBadgeCount());

		// Removing id 7 leaves only id 8, so chat's badge and its ClickCounter total drop to 1.
		service.onNotificationRemoved(first);
		flush();
		assertEquals(1, chat.getBadgeCount());
		assertEquals(1, ClickCounter.getInstance().getTotal("com.example.chat"));
	}

	@Test
	public void turningNotificationAccessOffInSettingsClearsTheBadges() throws Exception {
		installApp("com.example.chat", null);
		Launcher launcher = start();
		DesktopItem chat = tile(launcher, "com.example.chat");
		String self = new ComponentName(app, NotificationListenService.class).flattenToString();
		// The setting is a colon-separated list of components; this app's listener counts as
		// enabled when it appears anywhere in it.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "a.b/.C:" + self);
		assertTrue(NotificationListenService.isEnabled(app));
		NotificationListenService service = Robolectric.buildService(NotificationListenService.class).create().get();
		post(service, "com.example.chat", 1);
		flush();
		assertEquals(1, chat.getBadgeCount());

		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		// This app is dropped from the list; pausing and resuming the settings screen is what
		// makes the change take effect on the badges.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "a.b/.C");
		assertFalse(NotificationListenService.isEnabled(app));
		settings.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(0, chat.getBadgeCount());
		assertEquals(0, ClickCounter.getInstance().getTotal("com.example.chat"));
		// the cache was cleared too: on reconnecting, the still active notification counts again
		service.onListenerConnected();
		flush();
		assertEquals(1, chat.getBadgeCount());
	}

	@Test
	public void appInstalledWhileRunningGoesToTheLastPageAndRemovedOneDisappears() throws Exception {
		Launcher launcher = start();
		PageContainer pages = (PageContainer) launcher.findViewById(R.id.page_container);
		String pkg = "com.Example.Notes"; // capitals must survive the data URI
		installApp(pkg, null);
		// The package name arrives in the broadcast's data as package:<name>.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		ShadowLooper.idleMainLooper();
		DesktopItem notes = tile(launcher, pkg);
		for (DesktopItem other : pages.getItemList()) {
			// Tiles without item info are skipped; every other tile must sit on a page no later
			// than the new app's.
			assertTrue("on the last page", other.getItemInfo() == null || other.getItemInfo().page <= notes.getItemInfo().page);
		}
		assertTrue(AppDataManager.getInstance().getAllApps().stream().anyMatch(a -> pkg.equals(((ItemInfo) a).packageName)));

		// The package is removed from the package manager before the broadcast, as on a device.
		shadowOf(app.getPackageManager()).removePackage(pkg);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		ShadowLooper.idleMainLooper();
		assertNull(findTile(launcher, pkg));
		assertFalse(AppDataManager.getInstance().getAllApps().stream().anyMatch(a -> pkg.equals(((ItemInfo) a).packageName)));
	}

	@Test
	public void hidingAnAppAndTheResetBroadcastReloadTheDesktopOnceWithoutIt() throws Exception {
		installApp("com.example.secret", null);
		Launcher launcher = start();
		ItemInfo secret = tile(launcher, "com.example.secret").getItemInfo();
		// The first device report ends the start's own scan; from then on the report count shows
		// how many reloads found a new app.
		waitFor(() -> server.received("report/device").size() == 1);
		// the start's save of the new slots ends first, so the reset finds no app without one
		AppThreads.settle();
		// HiddenAppManager is shared across tests, hence the finally block that unhides the app
		// whatever fails.
		HiddenAppManager.getInstance().addHiddenApp(secret);
		try {
			app.sendBroadcast(new Intent(Launcher.resetAction));
			waitFor(() -> findTile(launcher, "com.example.secret") == null);
			AppThreads.settle();
			assertEquals("no new app, so no new report", 1, server.received("report/device").size());

			HiddenAppManager.getInstance().removeHiddenApp(secret);
			app.sendBroadcast(new Intent(Launcher.resetAction));
			waitFor(() -> findTile(launcher, "com.example.secret") != null);
			AppThreads.settle();
			assertEquals("one reload per reset, which found the app again", 2, server.received("report/device").size());
		} finally {
			HiddenAppManager.getInstance().removeHiddenApp(secret);
		}
	}

	@Test
	public void settingsTileCountsNewFeaturesAndAnUnreadFeedbackReply() throws Exception {
		// The expected feedback reply depends on this fixed device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "feedback-demo-device");
		Launcher launcher = start();
		SettingItem settings = tile(launcher, SettingItem.class);
		// Waits for AdLoader first, then pauses and resumes, so the resume-time recount of the
		// settings badge runs with it initialized.
		waitFor(() -> AdLoader.initialized);
		controller.pause().resume();
		assertEquals("two new features and the reply", 3, settings.getBadgeCount());

		// With both new-feature flags off and AdLoader reset, the next resume counts 0.
		PreferenceUtils.putBoolean(app, DisplaySettingsActivity.TEXT_COLOR_NEW_FEATURE_KEY, false);
		PreferenceUtils.putBoolean(app, DisplaySettingsActivity.EFFECT_NEW_FEATURE_KEY, false);
		AdLoader.initialized = false;
		controller.pause().resume();
		assertEquals(0, settings.getBadgeCount());
	}

	@Test
	public void themeTileShowsANewThemeOnTheServerOnceChecked() throws Exception {
		Launcher launcher = start();
		ThemeItem theme = tile(launcher, ThemeItem.class);
		waitFor(() -> server.received("theme/check").size() == 1);
		// flushed() runs flush on every poll and always returns false, so the loop keeps flushing
		// until the theme's ClickCounter total is above 0.
		waitFor(() -> ClickCounter.getInstance().getTotal(ItemInfo.KEY_THEME) > 0 || flushed());
		flush();
		assertEquals(1, theme.getBadgeCount());
		// The latest theme version from the server is stored once the check has run.
		assertNotNull(PreferenceUtils.getString(app, ThemeActivity.latestDataVersionKey, null));
	}

	@Test
	public void locationCheckOffersTheDetectedCityAndConfirmingRefreshesTheWeather() throws Exception {
		// The saved city is Paris while the detected one is Shanghai, so the check has a different
		// city to offer.
		PreferenceUtils.putString(app, "current_city", "Paris");
		PreferenceUtils.putString(app, "current_country", "France");
		Launcher launcher = start();
		waitFor(() -> launcher.locationDialog != null && launcher.locationDialog.isShowing());
		TextView text = launcher.locationDialog.findViewById(R.id.loc_dialog_content);
		assertTrue(text.getText().toString().contains("Shanghai"));
		// Requests so far, so the one made after confirming can be found by index.
		int weatherRequests = server.received("weather").size();

		// Confirming stores Shanghai and China as the current place and leads to a weather request
		// for it.
		launcher.locationDialog.findViewById(R.id.loc_certain_layout).performClick();
		assertFalse(launcher.locationDialog.isShowing());
		assertEquals("Shanghai", LocationHelper.getInstance().getCurrentInfo(launcher).city);
		assertEquals("China", LocationHelper.getInstance().getCurrentInfo(launcher).country);
		waitFor(() -> server.received("weather").size() > weatherRequests);
		assertTrue(server.received("weather").get(weatherRequests).toString().contains("Shanghai"));
		assertNull("home country: no theme-switch message", launcher.messageDialog);
	}

	@Test
	public void locationOutsideTheHomeCountryShowsTheThemeSwitchMessageOnceForTwoSeconds() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location paris = new Location("gps");
		paris.setLatitude(48.85);
		paris.setLongitude(2.35);
		paris.setTime(System.currentTimeMillis());
		// A last known GPS fix at Paris coordinates is what the launcher finds on start.
		shadowOf(lm).setProviderEnabled("gps", true);
		shadowOf(lm).setLastKnownLocation("gps", paris);
		Launcher launcher = start();
		waitFor(() -> launcher.messageDialog != null);
		assertTrue(launcher.messageDialog.isShowing());
		assertEquals("Paris", LocationHelper.getInstance().getCurrentInfo(launcher).city);
		assertTrue(PreferenceUtils.getBoolean(app, "has_check_switch_theme", false));
		// The message closes through a delayed post: 2 seconds of looper time dismiss it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(launcher.messageDialog.isShowing());

		Dialog first = launcher.messageDialog;
		// A second check after has_check_switch_theme was set builds no new dialog.
		launcher.checkSwitchTheme();
		assertTrue("shown once only", first == launcher.messageDialog);
	}

	@Test
	public void ratePromptAfterThreeDaysThenSharePromptAfterFourEachOnce() throws Exception {
		// With the store app installed, the rate button targets it by package; the notes app's
		// text/plain SEND filter makes it a share target.
		installApp("com.android.vending", null);
		installApp("com.example.notes", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		// 3.5 days: past the rate prompt's three days, short of the share prompt's four.
		installedFor(3.5);
		Launcher launcher = start();
		// Dialog fields are read by reflection; null means the prompt was never built.
		Dialog rate = dialog(launcher, "rateDialog");
		assertTrue(rate.isShowing());
		rate.findViewById(R.id.rate_certain_layout).performClick();
		assertFalse(rate.isShowing());
		Intent store = started(launcher, Intent.ACTION_VIEW);
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertEquals("com.android.vending", store.getPackage());
		assertTrue(PreferenceUtils.getBoolean(app, "SHOW_RATE_SETTING", false));
		// A resume before day four must neither show rate again nor build the share dialog.
		controller.pause().resume();
		assertTrue("no second prompt before day four", dialog(launcher, "rateDialog") == rate && dialog(launcher, "shareDialog") == null);

		// 5 days passes four, so the next resume shows the share prompt.
		installedFor(5);
		controller.pause().resume();
		Dialog share = dialog(launcher, "shareDialog");
		assertTrue(share.isShowing());
		// Only installed share apps show; this entry is hidden because its app is not installed.
		assertEquals("share targets not installed are hidden", android.view.View.GONE,
				share.findViewById(R.id.facebook_icon_layout).getVisibility());
		// The more entry opens the system chooser for the share.
		share.findViewById(R.id.more_share_icon_layout).performClick();
		assertFalse(share.isShowing());
		assertNotNull(started(launcher, Intent.ACTION_CHOOSER));
		controller.pause().resume();
		assertTrue("each prompt once", dialog(launcher, "shareDialog") == share && !share.isShowing() && !rate.isShowing());
	}

	@Test
	public void rateWithoutTheStoreAppOpensThisAppsWebStorePage() throws Exception {
		installedFor(3.5);
		Launcher launcher = start();
		dialog(launcher, "rateDialog").findViewById(R.id.rate_certain_layout).performClick();
		Intent page = started(launcher, Intent.ACTION_VIEW);
		// No package, so the page opens in whatever handles the address, which ends with this
		// app's package name.
		assertNull(page.getPackage());
		assertTrue(page.getDataString().endsWith("pkgname=" + app.getPackageName()));
	}

	@Test
	public void setDefaultHomePromptOpensTheSystemHomeChooser() throws Exception {
		ComponentName chooser = new ComponentName("android", "com.android.internal.app.ResolverActivity");
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = "android";
		ri.activityInfo.name = chooser.getClassName();
		// ResolverActivity is registered both as the home resolution and for its own explicit
		// intent, so the launcher finds the system chooser as home and can start it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, ri);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).setComponent(chooser), ri);
		Launcher launcher = start();
		assertNotNull(launcher.defaultHomeDialog);
		assertTrue(launcher.defaultHomeDialog.isShowing());
		TextView message = launcher.defaultHomeDialog.findViewById(R.id.message);
		assertTrue(message.getText().toString().contains(launcher.getString(R.string.app_name)));

		launcher.defaultHomeDialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(launcher.defaultHomeDialog.isShowing());
		Intent opened = started(launcher, Intent.ACTION_MAIN);
		assertEquals(chooser, opened.getComponent());
		assertTrue(opened.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void deviceInfoIsUploadedOnceADayAndTheDeviceReportCarriesTheAppSummary() throws Exception {
		installApp("com.example.other", null);
		Launcher launcher = start();
		waitFor(() -> server.received("report/info").size() == 1 && server.received("report/device").size() == 1);
		Map<String, String> info = server.received("report/info").get(0);
		assertEquals(PreferenceUtils.getDefaultLauncherPackage(app), info.get("default_home"));
		assertTrue(Long.parseLong(info.get("ram")) >= 0);
		assertFalse(info.get("screen").isEmpty());
		assertTrue(info.containsKey("extra"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// last_report_time holds the upload day in yyyy-MM-dd; once it is today, a resume sends no
		// second upload.
		waitFor(() -> today.equals(PreferenceUtils.getString(app, "last_report_time", "")));
		controller.pause().resume();
		AppThreads.settle();
		assertEquals("once a day", 1, server.received("report/info").size());

		Map<String, String> device = server.received("report/device").get(0);
		assertEquals(PreferenceUtils.getDeviceId(app), device.get("deviceId"));
		assertEquals(PreferenceUtils.getVersionName(app), device.get("version"));
		// categoryinfo is Base64 of a JSON object with the app counts and lists.
		JSONObject apps = new JSONObject(new String(Base64.decode(device.get("categoryinfo"), Base64.DEFAULT)));
		assertEquals(AppDataManager.getInstance().getTotalAppCount(), apps.getInt("total_app"));
		assertTrue(apps.getJSONArray("other_apps").toString().contains("com.example.other"));
	}

	@Test
	public void failedUploadLeavesTheDayUnsetSoTheNextResumeRetries() throws Exception {
		// With the server down the start's upload fails and last_report_time stays unset.
		server.stop();
		Launcher launcher = start();
		AppThreads.settle();
		assertEquals("", PreferenceUtils.getString(app, "last_report_time", ""));
		// A new server gets a new address, so the property must be set again before the resume
		// retries.
		server = BackendServer.start();
		System.setProperty("api.base.url", server.baseUrl());
		controller.pause().resume();
		waitFor(() -> server.received("report/info").size() == 1);
	}

	// ---- helpers ----

	private void insert(String uri, String k1, int v1, String k2, int v2) {
		// Each row gets two integer columns plus date set to now, as the SMS and call-log tests
		// need.
		ContentValues values = new ContentValues();
		values.put(k1, v1);
		values.put(k2, v2);
		values.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(Uri.parse(uri), values);
	}

	private void installedFor(double days) {
		// Moves firstInstallTime back. Example: 3.5 days is 302,400,000 ms before now.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
				System.currentTimeMillis() - (long) (days * DAY);
	}

	private static IntentFilter filter(String action, String category) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		return filter;
	}

	private void installApp(String pkg, IntentFilter extra) {
		// A minimal package labelled with its own name, with one MainActivity that answers
		// MAIN/LAUNCHER so the launcher lists it; extra adds a second filter such as SENDTO or
		// DIAL.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = pkg;
		ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
		if (extra != null) {
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, extra);
		}
	}

	/** Saves a folder on page 0 holding the app, as the desktop's own provider stores it. */
	private void putInFolder(String pkg) {
		ContentValues folder = new ContentValues();
		// Both rows share folder_id 4242, which places the app inside this folder.
		folder.put("folder_id", 4242L);
		folder.put("title", "Box");
		folder.put("page", 0);
		folder.put("position", 0);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// The icon column takes PNG bytes; a blank 8x8 bitmap is enough.
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		folder.put("icon", png.toByteArray());
		app.getContentResolver().insert(Provider.FOLDER_INFO_URI, folder);
		ContentValues item = new ContentValues();
		item.put("package", pkg);
		item.put("activity", pkg + ".MainActivity");
		item.put("title", pkg);
		item.put("folder_id", 4242L);
		item.put("page", 0);
		item.put("position", 0);
		item.put("issystem", 0);
		app.getContentResolver().insert(Provider.APP_INFO_URI, item);
	}

	private StatusBarNotification post(NotificationListenService service, String pkg, int id) {
		// The shadow builds the StatusBarNotification; it is looked up among the active ones and
		// returned so tests can post it again or remove it.
		shadowOf(service).addActiveNotification(pkg, id, new Notification());
		for (StatusBarNotification sbn : service.getActiveNotifications()) {
			if (sbn.getPackageName().equals(pkg) && sbn.getId() == id) {
				service.onNotificationPosted(sbn);
				return sbn;
			}
		}
		throw new AssertionError("not posted");
	}

	/** Lets broadcasts arrive and the counter's 500 ms flush report to the launcher. */
	private static void flush() {
		ShadowLooper.idleMainLooper();
		// First runs what is due, then advances the clock 600 ms so the counter's 500 ms flush has
		// fired.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	private static boolean flushed() {
		flush();
		return false;
	}

	private Launcher start() throws Exception {
		// setup runs create, start and resume and makes the activity visible.
		controller = Robolectric.buildActivity(Launcher.class).setup();
		// Waits for the launcher's loaded flag, then idles the main looper once more to run what
		// was posted meanwhile.
		waitFor(() -> controller.get().loaded);
		ShadowLooper.idleMainLooper();
		return controller.get();
	}


	private static Dialog dialog(Launcher launcher, String field) throws Exception {
		// getDeclaredField with setAccessible reads the field even when it is not visible to the
		// test.
		java.lang.reflect.Field f = Launcher.class.getDeclaredField(field);
		f.setAccessible(true);
		return (Dialog) f.get(launcher);
	}

	/** The next activity the launcher started with the given action, skipping others. */
	private static Intent started(Launcher launcher, String action) {
		// Each call takes one intent off the shadow's queue, so intents skipped here are gone for
		// later calls.
		for (Intent i; (i = shadowOf(launcher).getNextStartedActivity()) != null;) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		throw new AssertionError("nothing started with " + action);
	}

	private static ArrayList<DesktopItem> tiles(Launcher launcher) {
		ArrayList<DesktopItem> all = new ArrayList<DesktopItem>();
		// Page tiles come before bottom bar tiles, so the page wins when both hold the same
		// package.
		all.addAll(((PageContainer) launcher.findViewById(R.id.page_container)).getItemList());
		all.addAll(((BottomBar) launcher.findViewById(R.id.bottombar)).getItemList());
		return all;
	}

	private static DesktopItem findTile(Launcher launcher, String pkg) {
		for (DesktopItem item : tiles(launcher)) {
			// Widget tiles are skipped before getItemInfo is read; the folder counts as a widget
			// here.
			if (!item.isWidget() && pkg.equals(item.getItemInfo().packageName)) {
				return item;
			}
		}
		return null;
	}

	private static DesktopItem tile(Launcher launcher, String pkg) {
		DesktopItem item = findTile(launcher, pkg);
		assertNotNull("no tile for " + pkg, item);
		return item;
	}

	private static DesktopItem folderTile(Launcher launcher) {
		for (DesktopItem item : tiles(launcher)) {
			// The first widget tile in tiles order is taken as the folder.
			if (item.isWidget()) {
				return item;
			}
		}
		throw new AssertionError("no folder on the desktop");
	}

	@SuppressWarnings("unchecked")
	private static <T extends DesktopItem> T tile(Launcher launcher, Class<T> type) {
		for (DesktopItem item : tiles(launcher)) {
			// First tile of the type, pages before bottom bar.
			if (type.isInstance(item)) {
				return (T) item;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " on the desktop");
	}
}
