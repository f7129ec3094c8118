/*
 * Drives the theme screens under Robolectric against a local backend server: the online list with
 * paging, pull-to-refresh and an ad row, the detail screen's like and download button, installing
 * and applying a theme, the downloaded-themes grid and the new-theme flag. Each test clears
 * ThemeManager's static instance and the ad config first. Waits go through await, which lets
 * worker threads finish and then drains the main looper so posted UI updates land before the
 * assertions. Theme changes are checked by the centre pixel of the bitmaps the app draws.
 */
package com.welrovan.app.free;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.app.free.data.AdConfig;
import com.welrovan.app.free.data.AdLoader;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.ThemeInfo;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.StoragePaths;
import com.welrovan.app.free.widget.DesktopItem;
import com.welrovan.app.free.widget.PageContainer;
import com.welrovan.app.free.widget.SettingItem;
import com.welrovan.app.free.widget.ThemeItem;
import com.welrovan.stub.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
	@Rule
	public final AppThreads threads = new AppThreads();
	/**
	 * BLUE is the centre colour the app's bitmaps show once the "blue" theme is applied.
	 */
	private static final int BLUE = Color.rgb(0x15, 0x65, 0xC0);
	private static final int GREEN = Color.rgb(0x2E, 0x7D, 0x32);
	/**
	 * One server serves the whole class, so its request counts carry over between tests; tests
	 * read a count first and compare against that.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// The app takes its API base from this property; it is set again before every test because
		// some tests point it at an address where nothing answers.
		System.setProperty("api.base.url", server.baseUrl());
		// a new process: nothing cached from an earlier test
		ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
		// A fresh AdConfig keeps ads enabled by an earlier test out of this one.
		AdLoader.adConfig = new AdConfig();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void await(Callable<Boolean> cond) throws Exception {
		// AppThreads.waitFor covers the background work; idling the main looper afterwards runs
		// whatever that work posted back to the UI thread.
		AppThreads.waitFor(cond);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int centre(Bitmap b) {
		// The middle pixel, e.g. (48, 48) for a 96 × 96 bitmap, is taken as the picture's colour
		// in the checks.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Drags the list down past the refresh header and lets go, through the list's touch listener,
	 * then lays the list out until the reload is shown (cond).
	 */
	static void pull(ListView list, Callable<Boolean> cond) throws Exception {
		// The touch listener is read out of View's private listener holder, so the gesture goes to
		// it directly with no hit testing or dispatch.
		View.OnTouchListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "mListenerInfo"), "mOnTouchListener");
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then move and lift at y 600: one 590-pixel drag lasting 100 ms.
		l.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		l.onTouch(list, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		l.onTouch(list, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		layOutUntil(list, cond);
	}

	/**
	 * Runs the main looper one task at a time while the worker loads, moving the list between tasks
	 * as the refresh header's animation does; its layouts throw if the adapter changed unnotified.
	 */
	static void layOutUntil(ListView list, Callable<Boolean> cond) throws Exception {
		// The loop gives up after 10 s of real time; the final await then takes over.
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(10);
			// Shifting by one pixel and back makes each pass a real layout while leaving the list
			// where it was.
			list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
			list.layout(list.getLeft(), list.getTop() - 1, list.getRight(), list.getBottom() - 1);
			// Only one posted task runs per round, so a layout falls between any two main-thread
			// tasks.
			shadowOf(Looper.getMainLooper()).runOneTask();
		} while (!cond.call() && System.currentTimeMillis() < end);
		await(cond);
	}

	private static ThemeActivity openList() throws Exception {
		final ThemeActivity a = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		// The list is ready once its adapter is set and at least one theme has been fetched.
		await(() -> a.themeList.getAdapter() != null && a.themes.size() > 0);
		return a;
	}

	private static ActivityController<ThemeDetailActivity> detail(String id) {
		Intent i = new Intent(app(), ThemeDetailActivity.class).putExtra(ThemeActivity.themeIdKey, id);
		return Robolectric.buildActivity(ThemeDetailActivity.class, i).setup();
	}

	private static TextView button(ThemeDetailActivity a) {
		return (TextView) a.findViewById(R.id.download_btn);
	}

	/** Downloads, installs and applies a theme through its detail screen. */
	private static ThemeDetailActivity install(String id) throws Exception {
		// The online list is loaded first, as in every test here that opens a detail screen.
		openList();
		final ThemeDetailActivity d = detail(id).get();
		button(d).performClick();
		// Done once ThemeManager reports this id as current, which covers download, install and
		// apply.
		await(() -> id.equals(ThemeManager.getInstance().getCurrentThemeId()));
		return d;
	}

	@Test
	public void onlineListPagesRefreshesAndLoadsPictures() throws Exception {
		final ThemeActivity a = openList();
		assertEquals(3, a.themes.size());
		ThemeInfo first = a.themes.get(0);
		assertEquals("Deep Blue", first.name);
		assertTrue(first.previewUrl.endsWith("theme_blue_banner.png"));
		assertEquals(View.INVISIBLE, a.loadingBar.getVisibility());

		// the first row's banner arrives through the image loader
		final ListView list = a.themeList;
		final ImageView pic = (ImageView) list.getChildAt(0).findViewById(R.id.pic);
		await(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() != 64);

		// scrolling to the bottom asks for page 2 and appends
		list.setSelection(list.getCount() - 1);
		await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The idle-scroll event is delivered by hand to the list's own scroll listener, which is
		// what asks for the next page.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> a.themes.size() == 4);
		// page holds the next page to ask for: after pages 1 and 2 it is 3, and the refresh below,
		// which reloads page 1, leaves it at 2 with the three first-page themes.
		assertEquals(3, a.page);
		list.setSelection(0);
		await(() -> list.getChildAt(0).getTop() == 0);

		// pulling the list down past the header refreshes from page 1
		pull(list, () -> a.page == 2 && a.themes.size() == 3);
	}

	@Test
	public void adRowComesFromNativeAdsAndOpensLandingPage() throws Exception {
		AdLoader.getInstance().loadAds(app());
		await(() -> AdLoader.adConfig.isAdEnabled());
		final ThemeActivity a = openList();
		// Four rows once the ad has arrived: three themes and one ad.
		await(() -> a.ad != null && a.adapter.getCount() == 4);
		// View type 1 at position 2 is the ad row, which pushes the third theme to position 3.
		assertEquals(1, a.adapter.getItemViewType(2));
		View row = a.adapter.getView(2, null, a.themeList);
		TextView name = (TextView) row.findViewById(R.id.txt_ad_item_name);
		assertEquals(a.ad.description == null ? "" : a.ad.description, name.getText().toString());
		// the row after the ad shows the third theme
		assertEquals("Ruby", ((TextView) a.adapter.getView(3, null, a.themeList).findViewById(R.id.title)).getText().toString());
		// Counting tracking requests before the click lets the wait below pass only on a new one.
		int clicks = server.received("ad/track").size();
		row.performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(a.ad.landingPage, view.getDataString());
		await(() -> server.received("ad/track").size() > clicks);
	}

	@Test
	public void listShowsErrorWhenServerIsDown() throws Exception {
		// Nothing answers on port 1 of the loopback address, so the first page fails to load.
		System.setProperty("api.base.url", "http://127.0.0.1:1/");
		final ThemeActivity a = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		await(() -> a.errorIcon.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, a.loadingBar.getVisibility());
		assertEquals(0, a.themes.size());
	}

	@Test
	public void detailShowsThemeAndLikesOnce() throws Exception {
		openList();
		final ThemeDetailActivity d = detail("green").get();
		assertEquals("Forest", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("Green icons, calm and plain.", ((TextView) d.findViewById(R.id.description)).getText().toString());
		assertEquals("2.8K", ((TextView) d.findViewById(R.id.theme_size)).getText().toString());
		assertEquals("Download and use(2.8K)", button(d).getText().toString());
		final LinearLayout gallery = (LinearLayout) d.findViewById(R.id.gallery);
		// Runs 600 ms of main-looper time so the gallery's posted work completes before its
		// children are counted.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals(2, gallery.getChildCount());

		int asked = server.received("theme/action").size();
		d.findViewById(R.id.btn_theme_like).performClick();
		// A successful like is remembered in preferences under the theme id followed by "|like".
		await(() -> PreferenceUtils.getBoolean(d, "green|like", false));
		assertEquals(app().getString(R.string.like_success), ShadowToast.getTextOfLatestToast());
		// The second tap is refused on the device: the failure toast shows and only one action
		// request ever reached the server.
		d.findViewById(R.id.btn_theme_like).performClick();
		assertEquals(app().getString(R.string.like_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(asked + 1, server.received("theme/action").size());
	}

	@Test
	public void downloadInstallsAndAppliesWithButtonStates() throws Exception {
		openList();
		final ThemeDetailActivity d = detail("blue").get();
		button(d).performClick();
		// Straight after the tap, before the worker finishes, the button reads downloading and is
		// disabled.
		assertEquals(app().getString(R.string.theme_btn_downloading), button(d).getText().toString());
		assertFalse(button(d).isEnabled());
		await(() -> "blue".equals(ThemeManager.getInstance().getCurrentThemeId()));
		assertEquals(app().getString(R.string.set_theme_success), ShadowToast.getTextOfLatestToast());
		assertEquals(app().getString(R.string.theme_btn_Using), button(d).getText().toString());
		assertFalse(button(d).isEnabled());
		assertTrue(new File(StoragePaths.getTempDir(), "blue.theme").exists());
		ThemeInfo record = ThemeManager.getInstance().getLocalTheme("blue");
		assertEquals("1.0", record.version);
		assertEquals(2, record.localPreviews.size());

		// another theme whose file is missing on the server: failure is told, button comes back
		openList();
		// The online record is changed after openList has fetched it, so the detail screen built
		// next reads the bad URL.
		ThemeManager.getInstance().getOnlineTheme("green").themeUrl = server.baseUrl() + "files/themes/none.theme";
		final ThemeDetailActivity g = detail("green").get();
		button(g).performClick();
		await(() -> "Download failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(button(g).isEnabled());
		assertEquals("Download and use(2.8K)", button(g).getText().toString());
		// A failed download leaves the current theme as it was.
		assertEquals("blue", ThemeManager.getInstance().getCurrentThemeId());

		// a newer server version offers Update, which downloads again and ends as Using
		ThemeManager.getInstance().getOnlineTheme("blue").version = "2.0";
		final ThemeDetailActivity u = detail("blue").get();
		// Server version 2.0 against the installed 1.0 makes the button offer Update.
		assertEquals(app().getString(R.string.theme_btn_update), button(u).getText().toString());
		button(u).performClick();
		// Waits on the installed record rather than the current id, which is already blue before
		// the update.
		await(() -> "2.0".equals(ThemeManager.getInstance().getThemeRecord("blue").version));
		assertEquals(app().getString(R.string.theme_btn_Using), button(u).getText().toString());
	}

	/** The picture of the desktop's Themes tile, as the running launcher shows it. */
	private static int themeTile(Launcher launcher) {
		// Searches only the page container, not the bottom bar, and takes the first item whose
		// package name is the theme key.
		for (DesktopItem item : ((PageContainer) launcher.findViewById(R.id.page_container)).getItemList()) {
			if (ItemInfo.KEY_THEME.equals(item.getItemInfo().packageName)) {
				return centre(item.getItemInfo().icon);
			}
		}
		throw new AssertionError("no Themes tile");
	}

	@Test
	public void appliedThemeDrawsDesktopAndSurvivesRestart() throws Exception {
		ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class).setup();
		final Launcher launcher = c.get();
		await(() -> launcher.loaded);
		// With no theme applied the tile shows its built-in picture and the date colour is black.
		assertEquals(Color.rgb(0x8E, 0x44, 0xAD), themeTile(launcher));
		assertEquals("#000000", ThemeManager.getInstance().getDateColor());

		install("blue");
		// the running desktop rebuilds its items with the theme's pictures
		await(() -> themeTile(launcher) == BLUE);
		assertEquals(BLUE, centre(new SettingItem(app(), new ItemInfo()).getItemInfo().icon));
		assertEquals("#FFFFFF", ThemeManager.getInstance().getDateColor());
		assertEquals(20, ThemeManager.getInstance().getMenuRadius());
		// The activity is closed before the restart; the app's save and refresh threads still
		// running are then joined, up to 5 s each, so their writes land before the state is read
		// back.
		c.pause().stop().destroy();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().matches("SaveItemsThread|SaveFolderThread|RefreshThread")) {
				t.join(5000);
			}
		}

		// restart: a new engine reads the applied theme back
		ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
		// The static instance was just cleared, so this getInstance builds a new ThemeManager that
		// has to find blue in storage.
		assertEquals("blue", ThemeManager.getInstance().getCurrentThemeId());
		assertEquals(BLUE, centre(new ThemeItem(app(), new ItemInfo()).getItemInfo().icon));
		assertEquals(1, ThemeManager.getInstance().getInstalledThemes().size());
		// Only blue is installed, so applying green fails.
		assertFalse(ThemeManager.getInstance().applyTheme(app(), "green"));
	}

	@Test
	public void downloadedGridMarksUsedThemeAndUsesAnother() throws Exception {
		install("blue");
		openList();
		final ThemeDetailActivity g = detail("green").get();
		button(g).performClick();
		await(() -> "green".equals(ThemeManager.getInstance().getCurrentThemeId()));

		ActivityController<ThemeLocalDownloadActivity> c = Robolectric.buildActivity(ThemeLocalDownloadActivity.class).setup();
		ThemeLocalDownloadActivity a = c.get();
		GridView grid = (GridView) a.findViewById(R.id.grid_theme_local_item);
		// The grid has no window here, so it is measured and laid out by hand at 480 × 2000, which
		// makes both cells exist as children.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 2000);
		assertEquals(2, grid.getChildCount());
		View blue = grid.getChildAt(0);
		View green = grid.getChildAt(1);
		// Only the theme in use, green, shows the using mark.
		assertEquals(View.VISIBLE, green.findViewById(R.id.btn_using_theme).getVisibility());
		assertEquals(View.INVISIBLE, blue.findViewById(R.id.btn_using_theme).getVisibility());

		blue.performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals("blue", opened.getStringExtra(ThemeActivity.themeIdKey));

		// recycled cells: a late preview of the theme a cell showed before is not drawn into it, and
		// a cell back from the blank cell of an odd count shows its preview again
		ThemeInfo blueTheme = (ThemeInfo) a.localThemes.get(0);
		String bluePath = blueTheme.previewPath;
		// The path is cleared and the URL pointed at a missing file while blue's cell is built,
		// then the path is put back and the same cell view reused for green.
		blueTheme.previewPath = null;
		blueTheme.previewUrl = server.baseUrl() + "files/img/none.png";
		BaseAdapter adapter = (BaseAdapter) grid.getAdapter();
		View cell = adapter.getView(0, null, grid);
		blueTheme.previewPath = bluePath;
		adapter.getView(1, cell, grid);
		Bitmap late = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
		// A late load for blue's URL arrives after the reuse; the cell, now green's, must not show
		// it.
		a.callback.onImageLoaded(blueTheme.previewUrl, late);
		ImageView thumb = (ImageView) cell.findViewById(R.id.img_main);
		assertFalse(thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() == late);
		// Removing green leaves one theme, an odd count, so position 1 is the blank cell; the cell
		// drawn there and then again with green back must show its picture.
		ThemeInfo greenTheme = (ThemeInfo) a.localThemes.remove(1);
		adapter.getView(1, cell, grid);
		a.localThemes.add(greenTheme);
		assertEquals(View.VISIBLE, adapter.getView(1, cell, grid).findViewById(R.id.img_main).getVisibility());
		// installed, not in use: the detail offers Use
		assertEquals(app().getString(R.string.theme_btn_use), button(detail("blue").get()).getText().toString());

		// Use on the blue cell applies it and closes the grid screen; the calendar background then
		// comes from the blue theme.
		blue.findViewById(R.id.btn_use_theme).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("blue", ThemeManager.getInstance().getCurrentThemeId());
		assertTrue(a.isFinishing());
		assertEquals(BLUE, centre(ThemeManager.getInstance().getBitmap(R.drawable.calendar_bg)));
	}

	@Test
	public void newThemeFlagClearsWhenListOpens() throws Exception {
		// With no version saved yet the flag is set, and saving version 3 before the list was ever
		// opened keeps it set.
		assertTrue(ThemeActivity.hasNewTheme());
		ThemeActivity.saveLatestVersion("3");
		assertTrue(ThemeActivity.hasNewTheme());
		openList();
		// Opening the list clears it, and a later version 4 sets it again.
		assertFalse(ThemeActivity.hasNewTheme());
		ThemeActivity.saveLatestVersion("4");
		assertTrue(ThemeActivity.hasNewTheme());
	}
}
