/*
 * Robolectric tests that run each settings job the way the app starts it: the settings and display
 * screens, the default-home chooser and its guide, notification access, the single-choice picker,
 * hidden apps, feedback, update checks, web links, the touch guide and the ad configuration. One
 * BackendServer is started when the class loads and shared by every test, so its request log
 * builds up across tests. Before each test its URL is put into the "api.base.url" property. The
 * static AdLoader.initialized flag, which several tests read as the reply dot, is reset on both
 * sides of every test, and the effect type is reset afterwards. Private helpers install fake apps
 * into the shadow package manager and read rows and views.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.welrovan.app.free.data.AdConfig;
import com.welrovan.app.free.data.AdLoader;
import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.FeedbackFetchTask;
import com.welrovan.app.free.data.HiddenAppManager;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.NotificationCache;
import com.welrovan.app.free.service.GuidingService;
import com.welrovan.app.free.service.NotificationListenService;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.UpgradeChecker;
import com.welrovan.app.free.widget.AppPage;
import com.welrovan.app.free.widget.BottomBar;
import com.welrovan.app.free.widget.DesktopItem;
import com.welrovan.app.free.widget.FloatingWindow;
import com.welrovan.app.free.widget.GuideOverlay;
import com.welrovan.app.free.widget.PageContainer;
import com.welrovan.stub.BackendServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.welrovan.app.free.AppThreads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings area's jobs, each started as the app starts it, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Runs as a JUnit rule around every test; the static waitFor and settle helpers used below
	 * come from the same AppThreads class.
	 */
	@Rule
	public final AppThreads threads = new AppThreads();
	/**
	 * Static and shared by all tests, so counts of received requests must be taken relative to a
	 * value read earlier in the same test, as the daily update test does.
	 */
	private static final BackendServer server;

	static {
		try {
			// Wrapping the failure in ExceptionInInitializerError stops the class from loading, so
			// no test runs without a server.
			server = BackendServer.start();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("api.base.url", server.baseUrl());
	}

	private Application app;
	private PackageManager pm;

	@Before
	public void setUp() {
		// System properties are JVM-wide, and Start sets api.base.url to its own server, so the
		// property is set again before every test.
		System.setProperty("api.base.url", server.baseUrl());
		app = RuntimeEnvironment.getApplication();
		pm = app.getPackageManager();
		// The flag is static and so outlives a test; clearing it keeps one test's reply dot from
		// leaking into the next.
		AdLoader.initialized = false;
	}

	@After
	public void tearDown() {
		AdLoader.initialized = false;
		// -1 clears the effect left by the display and page-effect tests.
		AppDataManager.setEffectType(-1);
	}

	// 1. settings screen

	@Test
	public void settingsScreenShowsVersionRowsAndDots() {
		// Fresh state: version 1.6, the rate row and reply dot hidden, and the new-feature dot
		// shown because neither feature key has been cleared yet.
		SettingActivity s = settings().get();
		assertEquals("1.6", text(s, R.id.current_version));
		assertEquals(View.GONE, vis(s, R.id.rate_us));
		assertEquals(View.GONE, vis(s, R.id.new_reply));
		assertEquals(View.VISIBLE, vis(s, R.id.new_feature_display));

		// With the rate flag on, both new-feature keys cleared and the reply flag raised, a newly
		// built screen shows the rate row and the reply dot and hides the feature dot.
		PreferenceUtils.putBoolean(app, "SHOW_RATE_SETTING", true);
		PreferenceUtils.putBoolean(app, DisplaySettingsActivity.TEXT_COLOR_NEW_FEATURE_KEY, false);
		PreferenceUtils.putBoolean(app, DisplaySettingsActivity.EFFECT_NEW_FEATURE_KEY, false);
		AdLoader.initialized = true;
		s = settings().get();
		assertEquals(View.VISIBLE, vis(s, R.id.rate_us));
		assertEquals(View.VISIBLE, vis(s, R.id.new_reply));
		assertEquals(View.GONE, vis(s, R.id.new_feature_display));
	}

	// 2. default home

	@Test
	public void setHomeOpensTheChooserAndHidesWhenDefault() {
		ComponentName chooser = new ComponentName("android", "com.android.internal.app.ResolverActivity");
		shadowOf(pm).addActivityIfNotPresent(chooser);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(chooser, main);
		// A second home app is made the preferred home, so this app is not the default and the
		// set-home row must show.
		ComponentName other = installApp("com.example.home", "Other home", Intent.CATEGORY_HOME);
		pm.addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null, other);
		assertEquals("com.example.home", PreferenceUtils.getDefaultLauncherPackage(app));

		ActivityController<SettingActivity> c = settings();
		SettingActivity s = c.get();
		assertEquals(View.VISIBLE, vis(s, R.id.set_home_frame));
		s.findViewById(R.id.set_home_checkbox).performClick();
		// The first started activity is the chooser with CATEGORY_HOME; nothing is started after
		// it.
		Intent started = shadowOf(s).getNextStartedActivity();
		assertEquals(chooser, started.getComponent());
		assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
		assertNull("own guide only below API 21", shadowOf(s).getNextStartedActivity());
		// The other app's preference is removed before this app is made default; the row is
		// checked again on resume and is then hidden.
		pm.clearPackagePreferredActivities("com.example.home");
		makeThisAppDefaultHome();
		c.pause().resume();
		assertEquals(View.GONE, vis(s, R.id.set_home_frame));
	}

	@Test
	public void ownChooserGuideMarksThisAppAndServiceEndsIt() {
		installApp("com.example.home", "Other home", Intent.CATEGORY_HOME);
		// The app's own chooser lists two home apps here, the installed one and this app, and adds
		// a window whose last view holds a tip naming the app.
		ResolverActivity r = Robolectric.buildActivity(ResolverActivity.class).setup().get();
		assertEquals(2, r.listView.getAdapter().getCount());
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Activity.WINDOW_SERVICE))).getViews();
		View overlay = windows.get(windows.size() - 1);
		String tip = ((TextView) overlay.findViewById(R.id.text)).getText().toString();
		assertTrue(tip, tip.contains(app.getString(R.string.app_name)));
		// drawn by its parent, the guide paints its dimmed layer, not only the tips
		GuideOverlay guide = new GuideOverlay(app);
		guide.showStep1(0, 300, 100, 100);
		guide.showStep2(0, 500, 100, 100);
		FrameLayout parent = new FrameLayout(app);
		parent.addView(guide);
		parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 480, 800);
		// Only drawRect(Rect, Paint) calls are recorded, so one entry means the dimmed layer is
		// painted once even with both steps shown.
		final List<Rect> dimmed = new ArrayList<Rect>();
		parent.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(Rect r, Paint paint) {
				dimmed.add(r);
				super.drawRect(r, paint);
			}
		});
		assertEquals(1, dimmed.size());

		// Once this app is the default home, the guiding service, after a second of main-looper
		// time, has closed the floating window and stopped itself.
		makeThisAppDefaultHome();
		ServiceController<GuidingService> service = Robolectric.buildService(GuidingService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(app.getPackageName(), PreferenceUtils.getDefaultLauncherPackage(app));
		assertFalse(FloatingWindow.isShowing());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	// 3. notification access

	@Test
	public void notificationBoxMirrorsAccessAndClearsCountsWhenOff() {
		// Notification access is read from the enabled_notification_listeners secure setting,
		// which here holds this app's flattened listener component.
		String self = new ComponentName(app, NotificationListenService.class).flattenToString();
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", self);
		ActivityController<SettingActivity> c = settings();
		SettingActivity s = c.get();
		CheckBox box = (CheckBox) s.findViewById(R.id.set_notification_checkbox);
		assertTrue(box.isChecked());
		// A cached count that must vanish once access is turned off.
		NotificationCache.getInstance().add("com.example.chat", 7);

		// Emptying the setting and resuming unchecks the box, clears the cache (remove then finds
		// nothing and returns false) and sends the ACTION_CLEAR broadcast.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
		c.pause().resume();
		assertFalse(box.isChecked());
		assertFalse("cache cleared", NotificationCache.getInstance().remove("com.example.chat", 7));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> NotificationListenService.ACTION_CLEAR.equals(i.getAction())));

		// Tapping the unchecked box opens the listener settings; the prompt toast is not there
		// after one second but is there after another 0.6 s, so it is delayed.
		box.performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(s).getNextStartedActivity().getAction());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(String.format(app.getString(R.string.open_notification_prompt), app.getString(R.string.app_name)),
				ShadowToast.getTextOfLatestToast());
	}

	// 4. display settings, reaching the desktop

	@Test
	public void displayRowsStoreChoicesAndTheDesktopReloads() throws Exception {
		// Fifteen launcher apps, all of which must still be on the desktop after the grid is cut
		// to 4 by 4.
		for (int i = 0; i < 15; i++) {
			installApp("com.example.app" + i, "App " + i, Intent.CATEGORY_LAUNCHER);
		}
		Launcher launcher = startController().get();
		waitFor(() -> ItemInfo.loadItems(app) != null && ItemInfo.loadItems(app).size() > 20);
		ActivityController<DisplaySettingsActivity> c = Robolectric.buildActivity(DisplaySettingsActivity.class).setup();
		DisplaySettingsActivity d = c.get();

		// Each pair is a settings row and the picker index tapped for it; for example, index 0 of
		// the row count is expected to store 4 and index 1 of the dock columns to store 5.
		int[][] rows = { {R.id.page_app_row, 0}, {R.id.page_app_column, 0}, {R.id.dock_app_column, 1}, {R.id.icon_size, 2},
				{R.id.text_size, 0}, {R.id.text_color, 4}, {R.id.effect_type, 6} };
		for (int[] row : rows) {
			// Every row opens SingleSelectActivity; pick then taps the chosen row, and
			// pause/resume makes the screen show the stored value again.
			d.findViewById(row[0]).performClick();
			assertEquals(SingleSelectActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
			pick(row[1]);
			c.pause().resume();
		}
		// Stored keys do not all match the row ids: the text size row writes "label_size", and
		// colour and effect write keys ending in "_value".
		String[] keys = {"page_app_row", "page_app_column", "dock_app_column", "icon_size", "label_size", "text_color_value", "effect_type_value"};
		int[] stored = {4, 4, 5, DisplayUtils.SIZE_BIG, DisplayUtils.SIZE_SMALL, 4, DisplaySettingsActivity.EFFECT_CUBE};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], stored[i], PreferenceUtils.getInt(app, keys[i], -1));
		}
		// The chosen effect is pushed into AppDataManager as well as saved to preferences.
		assertEquals(DisplaySettingsActivity.EFFECT_CUBE, AppDataManager.getEffectType());
		assertEquals("4", text(d, R.id.page_app_row_value));
		assertEquals(app.getString(R.string.effect_cube), text(d, R.id.effect_type_value));

		PageContainer pages = (PageContainer) launcher.findViewById(R.id.page_container);
		BottomBar dock = (BottomBar) launcher.findViewById(R.id.bottombar);
		// The desktop has reloaded once app0's icon is as wide as the current icon size.
		waitFor(() -> {
			DesktopItem app0 = find(pages.getItemList(), "com.example.app0");
			return app0 != null && app0.getItemInfo().icon.getWidth() == DisplayUtils.getIconWidth();
		});
		for (int i = 0; i < 15; i++) {
			assertNotNull("kept when the grid shrinks", find(pages.getItemList(), "com.example.app" + i));
		}
		DesktopItem first = find(pages.getItemList(), "com.example.app0");
		View page = (View) first.getParentView();
		// With 4 rows and 4 columns each cell is a quarter of the page, e.g. a 400-pixel-high page
		// gives 100-pixel-high cells.
		assertEquals(page.getHeight() / 4, first.getBounds().height());
		assertEquals(page.getWidth() / 4, first.getBounds().width());
		// Private fields are read through the reflective field helper.
		assertEquals(5, field(dock, "columns"));
		assertEquals(DisplayUtils.getTextSize(), field(first, "textSize"));
	}

	@Test
	public void pageEffectTurnsMovingPagesOnly() {
		PageContainer pages = new PageContainer(app);
		pages.addPage(new AppPage(app));
		pages.addPage(new AppPage(app));
		pages.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		pages.layout(0, 0, 400, 600);
		AppDataManager.setEffectType(DisplaySettingsActivity.EFFECT_CUBE);
		pages.scrollTo(200, 0);
		// Halfway, the outgoing page turns -45 degrees about its right edge (pivot 400) and the
		// incoming one +45; at rest neither turns.
		assertEquals(-45f, pages.getPage(0).getRotationY(), 0.01f);
		assertEquals(400f, pages.getPage(0).getPivotX(), 0.01f);
		assertEquals(45f, pages.getPage(1).getRotationY(), 0.01f);
		pages.scrollTo(400, 0);
		assertEquals(0f, pages.getPage(0).getRotationY(), 0.01f);
		assertEquals(0f, pages.getPage(1).getRotationY(), 0.01f);
	}

	// 5. single-choice picker

	@Test
	public void pickerDrawsModesTicksChoiceAndReportsTap() {
		// A one-slot array so the callback lambda can record the tapped index.
		final int[] got = {-1};
		Activity host = Robolectric.setupActivity(Activity.class);
		// The launch holds the title, values, ticked index, mode and callback; the
		// SingleSelectActivity built next reads them, which the pick helper relies on too.
		SingleSelectActivity.launch(host, "Colour", null, new String[] {"#ff0000", "#00ff00"}, 1, 1, i -> got[0] = i);
		SingleSelectActivity a = Robolectric.buildActivity(SingleSelectActivity.class).setup().get();
		// Opening the picker in mode 1 clears the text-colour feature key, and each value, parsed
		// as a colour, fills that row's icon.
		assertFalse(PreferenceUtils.getBoolean(app, DisplaySettingsActivity.TEXT_COLOR_NEW_FEATURE_KEY, true));
		View row0 = row(a, 0), row1 = row(a, 1);
		assertEquals(View.VISIBLE, vis(row0, R.id.title_icon_frame));
		assertEquals(0xffff0000, ((ColorDrawable) row0.findViewById(R.id.title_icon).getBackground()).getColor());
		assertEquals(View.INVISIBLE, vis(row0, R.id.selected_icon));
		assertEquals(View.VISIBLE, vis(row1, R.id.selected_icon));
		// A tap reports the index through the callback and closes the picker.
		row0.performClick();
		assertEquals(0, got[0]);
		assertTrue(a.isFinishing());

		// Mode 2 clears the effect feature key and also shows the icon frame.
		SingleSelectActivity.launch(host, "Effect", null, new String[] {"A", "B"}, 0, 2, i -> got[0] = i);
		a = Robolectric.buildActivity(SingleSelectActivity.class).setup().get();
		assertFalse(PreferenceUtils.getBoolean(app, DisplaySettingsActivity.EFFECT_NEW_FEATURE_KEY, true));
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.title_icon_frame).getVisibility());
		assertEquals("B", ((TextView) row(a, 1).findViewById(R.id.title)).getText().toString());

		// Mode 0 shows plain rows with no icon frame; tapping the already ticked row 2 still
		// reports it.
		SingleSelectActivity.launch(host, "Rows", null, new String[] {"4", "5", "6"}, 2, 0, i -> got[0] = i);
		a = Robolectric.buildActivity(SingleSelectActivity.class).setup().get();
		assertEquals("Rows", text(a, R.id.title));
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.title_icon_frame).getVisibility());
		row(a, 2).performClick();
		assertEquals("the ticked row reports too", 2, got[0]);
		assertTrue(a.isFinishing());
	}

	// 6. hide apps

	@Test
	public void hiddenAppIsStoredSurvivesRestartAndLeavesTheDesktop() throws Exception {
		installApp("com.example.secret", "Secret", Intent.CATEGORY_LAUNCHER);
		Launcher launcher = startController().get();
		PageContainer pages = (PageContainer) launcher.findViewById(R.id.page_container);
		ActivityController<HideAppActivity> c = Robolectric.buildActivity(HideAppActivity.class).setup();
		HideAppActivity h = c.get();
		ItemInfo secret = null;
		try {
			// The row's checkbox carries the app's ItemInfo as its tag; clicking it hides the app.
			CheckBox box = checkBox(h, "com.example.secret");
			secret = (ItemInfo) box.getTag();
			box.performClick();
			assertTrue(HiddenAppManager.getInstance().isHidden(secret.activityName));
			// Switching to the hidden list shows the one hidden app and hides the empty text.
			h.findViewById(R.id.selector_hidden).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(1, h.apps.size());
			assertEquals(View.GONE, h.emptyText.getVisibility());
			// After pausing, the hidden app leaves the desktop list.
			c.pause();
			waitFor(() -> find(pages.getItemList(), "com.example.secret") == null);

			// a restart: the stored list is read again, the app loader refills the hidden apps
			java.lang.reflect.Field instance = HiddenAppManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			AppDataManager.getInstance().loadItems(app);
			h = Robolectric.buildActivity(HideAppActivity.class).setup().get();
			h.findViewById(R.id.selector_hidden).performClick();
			ShadowLooper.idleMainLooper();
			checkBox(h, "com.example.secret").performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(HiddenAppManager.getInstance().isHidden(secret.activityName));
			assertTrue(h.apps.isEmpty());
			assertEquals(View.VISIBLE, h.emptyText.getVisibility());
		} finally {
			if (secret != null) {
				HiddenAppManager.getInstance().removeHiddenApp(secret);
			}
		}
	}

	// 7. feedback

	@Test
	public void feedbackListsSendsAndTheReplyDotFollowsNewestReply() throws Exception {
		// A fixed device id for the feedback requests.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "feedback-demo-device");
		// A fetch that finds a newer reply raises AdLoader.initialized and stores
		// feedback_content_time.
		AdLoader.getInstance().fetchFeedback(false);
		waitFor(() -> AdLoader.initialized);
		assertNotNull(PreferenceUtils.getString(app, "feedback_content_time", null));

		ActivityController<FeedBackActivity> c = Robolectric.buildActivity(FeedBackActivity.class).setup();
		FeedBackActivity f = c.get();
		assertFalse("opening clears the dot", AdLoader.initialized);
		waitFor(() -> f.hasReplies);
		assertEquals(2, f.adapter.getCount());
		assertTrue(rowText(f, 1).startsWith("Thanks!"));

		// Three sends: an empty field, blanks only and real text; only the last reaches the server
		// and the list, and the field is then emptied.
		f.sendButton.performClick();
		f.contentEdit.setText("   ");
		f.sendButton.performClick();
		f.contentEdit.setText("Does null work?");
		f.sendButton.performClick();
		waitFor(() -> f.adapter.getCount() == 3);
		assertEquals("Does null work?", rowText(f, 2));
		assertEquals("", f.contentEdit.getText().toString());
		assertEquals("empty text is not sent", 1, server.received("feedback").stream().filter(p -> p.containsKey("content")).count());

		// After pausing and letting the background work settle, the flag must still be down.
		c.pause();
		AppThreads.settle();
		assertFalse("a reply already shown raises no dot", AdLoader.initialized);
	}

	@Test
	public void newestReplyTimeCountsRepliesOnly() throws Exception {
		// Only "reply" entries count: replies at 5 and 7 give 7, and the user entry at 9 is
		// ignored; with no reply the result is 0.
		JSONArray thread = new JSONArray("[{\"type\":\"reply\",\"time\":5},{\"type\":\"user\",\"time\":9},{\"type\":\"reply\",\"time\":7}]");
		assertEquals(7, FeedbackFetchTask.newestReplyTime(thread));
		assertEquals(0, FeedbackFetchTask.newestReplyTime(new JSONArray("[{\"type\":\"user\",\"time\":9}]")));
	}

	// 8. update check

	@Test
	public void manualUpdateCheckOffersTheDownloadOrSaysUpToDate() throws Exception {
		// A manual check sends the installed version code, 16, and gets an offer of 2.0, shown as
		// a dialog whose positive button opens the APK URL.
		SettingActivity s = settings().get();
		s.findViewById(R.id.check_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 2.0: new themes and a faster desktop.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.baseUrl() + "files/app-2.0.apk", open.getDataString());
		assertEquals("16", server.received("upgrade").get(0).get("version_code"));

		// With the installed version code raised to 20, the same check only shows the up-to-date
		// toast and no dialog.
		ShadowAlertDialog.reset();
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 20;
		s.findViewById(R.id.check_update).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.setting_latest_version), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void dailyUpdateCheckAsksOncePerDay() throws Exception {
		// Two checks on the same day send one request and store today's date; an older stored date
		// lets the next check ask again.
		int before = server.received("upgrade").size();
		UpgradeChecker.getInstance().checkUpdateDaily(app);
		UpgradeChecker.getInstance().checkUpdateDaily(app);
		waitFor(() -> server.received("upgrade").size() == before + 1);
		assertEquals(UpgradeChecker.getInstance().getTodayDate(), PreferenceUtils.getString(app, "check_update_time", ""));
		PreferenceUtils.putString(app, "check_update_time", "2000-01-01");
		UpgradeChecker.getInstance().checkUpdateDaily(app);
		waitFor(() -> server.received("upgrade").size() == before + 2);
	}

	// 9. links and the web page

	@Test
	public void linksOpenPagesAndWebPageShowsProgressAndGoesBack() {
		SettingActivity s = settings().get();
		// Each icon starts a view intent whose data is the matching ApiUrls address.
		int[] ids = {R.id.goto_forum, R.id.facebook_icon, R.id.twitter_icon, R.id.google_plus_icon};
		String[] urls = {ApiUrls.getForumUrl(), ApiUrls.getFacebookUrl(), ApiUrls.getTwitterUrl(), ApiUrls.getGooglePlusUrl()};
		for (int i = 0; i < ids.length; i++) {
			s.findViewById(ids[i]).performClick();
			assertEquals(urls[i], shadowOf(s).getNextStartedActivity().getDataString());
		}

		// The web page loads its URL, keeps links inside the view through a WebViewClient, and
		// shows the bar until progress reaches 100.
		WebActivity w = Robolectric.buildActivity(WebActivity.class).setup().get();
		WebView web = (WebView) w.findViewById(R.id.web_view);
		assertEquals(ApiUrls.getWebPageUrl(), shadowOf(web).getLastLoadedUrl());
		assertNotNull("links stay in the page", shadowOf(web).getWebViewClient());
		ProgressBar bar = (ProgressBar) w.findViewById(R.id.loading_progressbar);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		// With two history entries the back key is consumed (true) and calls goBack once.
		shadowOf(web).pushEntryToHistory(ApiUrls.getWebPageUrl());
		shadowOf(web).pushEntryToHistory(ApiUrls.getHelpUrl());
		assertTrue(w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	// 10. touch guide

	@Test
	public void touchGuideFollowsFirstBoostPopupAndClosesOnTap() throws Exception {
		// Two popups run in turn: each finishes about five seconds after its progress message is
		// queued; only the first starts the touch guide, and SHOW_GUIDE_TOUCH ends at 1.
		for (int round = 0; round < 2; round++) {
			PopBoostActivity pop = boostPopup();
			waitFor(() -> pop.handler.hasMessages(pop.msgProgress));
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			assertTrue(pop.isFinishing());
			Intent next = shadowOf(pop).getNextStartedActivity();
			assertEquals("shown once", round == 0 ? GuideTouchActivity.class.getName() : null,
					next == null ? null : next.getComponent().getClassName());
		}
		assertEquals(1, PreferenceUtils.getInt(app, "SHOW_GUIDE_TOUCH", 0));
		GuideTouchActivity g = Robolectric.buildActivity(GuideTouchActivity.class).setup().get();
		// Tapping anywhere on the guide frame closes it.
		g.findViewById(R.id.guide_touch_frame).performClick();
		assertTrue(g.isFinishing());
	}

	// 11. ad configuration

	@Test
	public void adConfigFetchedDailyReachesListsAndBoostPopup() throws Exception {
		// Starting the launcher fetches the ad configuration: source "Admob", ads on, native-ad
		// row at position 2.
		ActivityController<Launcher> c = startController();
		waitFor(() -> PreferenceUtils.getString(app, "AdSource", null) != null);
		assertEquals("Admob", PreferenceUtils.getString(app, "AdSource", null));
		assertTrue(AdLoader.adConfig.isAdEnabled());
		assertEquals(2, AdLoader.adConfig.getAdPosition());
		int asked = server.received("ad/config").size();
		// Resuming the same day sends no second request.
		c.pause().resume();
		AppThreads.settle();
		assertEquals("once a day", asked, server.received("ad/config").size());
		// a new process the same day sends no request and keeps the native-ad row where the fetch put it
		c.pause().stop().destroy();
		// Clearing the static config imitates a new process; the same-day start must rebuild it
		// from what the fetch stored.
		AdLoader.adConfig = new AdConfig();
		startController();
		AppThreads.settle();
		assertEquals(asked, server.received("ad/config").size());
		assertTrue(AdLoader.adConfig.isAdEnabled());
		assertEquals(2, AdLoader.adConfig.getAdPosition());

		// With ads on, the boost popup puts an AdView first in its ad layout.
		assertTrue(((ViewGroup) boostPopup().findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
	}

	/**
	 * Points the home filter at Launcher; tests first clear any other preferred home.
	 */
	private void makeThisAppDefaultHome() {
		pm.addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null,
				new ComponentName(app, Launcher.class));
	}

	/**
	 * MAIN with HOME and DEFAULT, the filter a home choice is stored against.
	 */
	private static IntentFilter homeFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	/**
	 * Adds a package, its MainActivity and a MAIN filter with the given category plus DEFAULT, and
	 * returns the activity's component.
	 */
	private ComponentName installApp(String pkg, String label, String category) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(pm).installPackage(info);
		shadowOf(pm).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(component, filter);
		return component;
	}

	private PopBoostActivity boostPopup() {
		// The popup is started with a "releasedMen" extra.
		Intent intent = new Intent(app, PopBoostActivity.class).putExtra("releasedMen", "x");
		return Robolectric.buildActivity(PopBoostActivity.class, intent).setup().get();
	}

	private static ActivityController<SettingActivity> settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup();
	}

	/**
	 * Waits for the launcher's loaded flag, then runs the UI work still queued on the main looper.
	 */
	private static ActivityController<Launcher> startController() throws Exception {
		ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class).setup();
		waitFor(() -> c.get().loaded);
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Taps a row of the picker that the last launch opened. */
	private static void pick(int index) {
		// A new picker picks up the last launch's arguments; tapping the row reaches that launch's
		// callback.
		row(Robolectric.buildActivity(SingleSelectActivity.class).setup().get(), index).performClick();
	}

	private static View row(SingleSelectActivity a, int index) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// getView with no view to reuse builds a new row each call.
		return list.getAdapter().getView(index, null, list);
	}

	/**
	 * Scans the adapter's rows by the ItemInfo tag on each checkbox; throws AssertionError when no
	 * row matches the package.
	 */
	private static CheckBox checkBox(HideAppActivity h, String pkg) {
		ListView list = (ListView) h.findViewById(R.id.list);
		for (int i = 0; i < h.adapter.getCount(); i++) {
			View row = h.adapter.getView(i, null, list);
			CheckBox box = (CheckBox) row.findViewById(R.id.checkbox);
			if (pkg.equals(((ItemInfo) box.getTag()).packageName)) {
				return box;
			}
		}
		throw new AssertionError("no row for " + pkg);
	}

	private static String rowText(FeedBackActivity f, int index) {
		return ((TextView) f.adapter.getView(index, null, f.listView).findViewById(R.id.fb_text)).getText().toString();
	}

	/**
	 * Takes a View or an Activity; anything else fails with ClassCastException.
	 */
	private static int vis(Object in, int id) {
		return (in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id)).getVisibility();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Walks a copy of the list, skipping widgets, and returns null when no app item has the
	 * package.
	 */
	private static DesktopItem find(List<DesktopItem> items, String pkg) {
		for (DesktopItem item : new ArrayList<DesktopItem>(items)) {
			if (!item.isWidget() && pkg.equals(item.getItemInfo().packageName)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Climbs the class chain to the first class that declares the name; a name no class declares
	 * ends in a NullPointerException once the chain runs out.
	 */
	private static Object field(Object target, String name) throws Exception {
		Class<?> c = target.getClass();
		while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
			c = c.getSuperclass();
		}
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

}
