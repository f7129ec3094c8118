/*
 * Runs Robolectric tests of the online wallpaper screens against a stub backend server that is
 * started once for the whole class. The screens covered are the category list with paging, refresh
 * and an ad row, the waterfall list for one category, a preview screen that sets the system
 * wallpaper, and the entries that open the system chooser. Each test builds an activity and then
 * calls await, which blocks until some state set by background work holds and then drains the main
 * looper so that posted results reach the views. setUp aims the app at the stub server and resets
 * the static ad config before every test.
 */
package com.welrovan.app.free;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.app.free.data.AdConfig;
import com.welrovan.app.free.data.AdLoader;
import com.welrovan.app.free.data.WallpaperCategory;
import com.welrovan.app.free.data.WallpaperHelper;
import com.welrovan.app.free.data.WallpaperItem;
import com.welrovan.app.free.utils.PreferenceUtils;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {
	@Rule
	public final AppThreads threads = new AppThreads();
	/**
	 * Static, so one server serves every test in the class; it is created in startServer and
	 * stopped in stopServer.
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
		// This is set again before each test because categoriesErrorThenRetryByPulling points the
		// property at an unreachable port, and later tests must not inherit that address.
		System.setProperty("api.base.url", server.baseUrl());
		// A fresh AdConfig means ads stay off except in tests that call loadAds and wait for
		// isAdEnabled.
		AdLoader.adConfig = new AdConfig();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * waitFor blocks until cond returns true. idle then runs whatever is queued on the main
	 * looper, so UI callbacks posted by background threads have run before the test asserts.
	 */
	private static void await(Callable<Boolean> cond) throws Exception {
		AppThreads.waitFor(cond);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean hasBitmap(ImageView v, int width) {
		// Width is what tells which image arrived: in the preview test, 45 is the small picture
		// and 90 is the full one.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
	}

	/** Stops scrolling with the last row in view, as a user reaching the bottom does. */
	private static void scrollToBottom(final ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		// setSelection only asks for a layout, so this waits until the last row is really laid out
		// before reporting the scroll state.
		await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The listener is read from AbsListView's private field through reflection so an idle
		// scroll state can be delivered directly; setSelection alone does not report one, and the
		// tests count on this call to start the next-page load.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static WallpaperActivityOnline openCategories() throws Exception {
		final WallpaperActivityOnline a = Robolectric.buildActivity(WallpaperActivityOnline.class).setup().get();
		// Returns only once the adapter is attached and at least one category has arrived.
		await(() -> a.listView.getAdapter() != null && a.wallpapers.size() > 0);
		return a;
	}

	private static WallpaperFallActivity openCategory(String id, String name) throws Exception {
		Intent i = new Intent(app(), WallpaperFallActivity.class)
				.putExtra(WallpaperFallActivity.EXTRA_CAT_ID, id).putExtra(WallpaperFallActivity.EXTRA_CAT_NAME, name);
		final WallpaperFallActivity a = Robolectric.buildActivity(WallpaperFallActivity.class, i).setup().get();
		// A hidden progress bar plus a non-empty list means the first page has been fully handled.
		await(() -> a.items.size() > 0 && a.progressBar.getVisibility() == View.INVISIBLE);
		return a;
	}

	@Test
	public void categoriesPageRefreshAndOpenCategory() throws Exception {
		final WallpaperActivityOnline a = openCategories();
		// The first page holds two categories. Scrolling to the bottom appends page two, bringing
		// the total to three with Sky last.
		assertEquals(2, a.wallpapers.size());
		final ListView list = a.listView;
		View row = list.getChildAt(0);
		assertEquals("Nature", ((TextView) row.findViewById(R.id.txt_cat_name)).getText().toString());
		assertEquals("5", ((TextView) row.findViewById(R.id.txt_cat_amount)).getText().toString());
		final ImageView thumb = (ImageView) row.findViewById(R.id.img_main);
		await(() -> hasBitmap(thumb, 96));

		scrollToBottom(list);
		await(() -> a.wallpapers.size() == 3);
		assertEquals("Sky", ((WallpaperCategory) a.wallpapers.get(2)).name);

		list.setSelection(0);
		// Waits until the top row sits exactly at the top, so the pull gesture starts from the
		// head of the list.
		await(() -> list.getChildAt(0).getTop() == 0);
		// After a refresh only the first page is loaded, and page is the next page to ask for,
		// which is 2.
		ThemesTest.pull(list, () -> a.page == 2 && a.wallpapers.size() == 2);

		// The second row is City, and tapping it opens its waterfall screen with id "2".
		list.getChildAt(1).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("2", open.getStringExtra(WallpaperFallActivity.EXTRA_CAT_ID));
		assertEquals("City", open.getStringExtra(WallpaperFallActivity.EXTRA_CAT_NAME));
	}

	@Test
	public void categoriesErrorThenRetryByPulling() throws Exception {
		// Nothing listens on loopback port 1, so the first load fails and the error image shows.
		System.setProperty("api.base.url", "http://127.0.0.1:1/");
		final WallpaperActivityOnline a = Robolectric.buildActivity(WallpaperActivityOnline.class).setup().get();
		await(() -> a.errorImage.getVisibility() == View.VISIBLE);
		// Restores the server address so that the pull which follows can succeed.
		System.setProperty("api.base.url", server.baseUrl());
		ThemesTest.pull(a.listView, () -> a.wallpapers.size() == 2);
		await(() -> a.listView.getAdapter() != null);
		assertEquals(View.INVISIBLE, a.errorImage.getVisibility());
	}

	@Test
	public void categoriesAdRowOpensLandingPage() throws Exception {
		AdLoader.getInstance().loadAds(app());
		// Ads must be enabled before the activity opens, or its list would have no ad row.
		await(() -> AdLoader.adConfig.isAdEnabled());
		final WallpaperActivityOnline a = openCategories();
		scrollToBottom(a.listView);
		await(() -> a.wallpapers.size() == 3 && a.ad != null);
		// Three categories plus one ad row gives 4 entries. The ad sits at position 2 with view
		// type 1, which pushes Sky to position 3.
		assertEquals(4, a.adapter.getCount());
		assertEquals(1, a.adapter.getItemViewType(2));
		assertEquals("Sky", ((TextView) a.adapter.getView(3, null, a.listView).findViewById(R.id.txt_cat_name)).getText().toString());
		a.adapter.getView(2, null, a.listView).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(a.ad.landingPage, view.getDataString());
	}

	@Test
	public void categoriesRefreshAndNextPageRepeatWithAdRow() throws Exception {
		AdLoader.getInstance().loadAds(app());
		await(() -> AdLoader.adConfig.isAdEnabled());
		final WallpaperActivityOnline a = openCategories();
		final ListView list = a.listView;
		// page 2 gives three categories and the ad row; a refresh goes back to two, without it
		for (int i = 0; i < 3; i++) {
			scrollToBottom(list);
			// Keeps laying out until both the adapter and the ListView report 4, meaning the ad
			// row was added exactly once in this round.
			ThemesTest.layOutUntil(list, () -> a.adapter.getCount() == 4 && list.getCount() == 4);
			list.setSelection(0);
			await(() -> list.getChildAt(0).getTop() == 0);
			// list.getTop() == 0 confirms the pulled list has settled back into place before the
			// next round starts.
			ThemesTest.pull(list, () -> a.page == 2 && list.getCount() == 2 && list.getTop() == 0);
		}
	}

	@Test
	public void categoryWaterfallPagesToEndAndOpensPreview() throws Exception {
		final WallpaperFallActivity a = openCategory("1", "Nature");
		assertEquals("Nature", ((TextView) a.findViewById(R.id.wallpaper_cat_title)).getText().toString());
		// Four items fill two rows of two and then three cells, so the adapter reports 2. Five
		// items, after page two, still fit in 2 rows (2 + 3).
		assertEquals(4, a.items.size());
		assertEquals(2, a.adapter.getCount());
		final ListView list = (ListView) a.findViewById(R.id.wallpaper_fall_listview);
		final ImageView first = (ImageView) list.getChildAt(0).findViewById(R.id.img_main_1);
		await(() -> hasBitmap(first, 45));

		scrollToBottom(list);
		await(() -> a.items.size() == 5);
		assertEquals(2, a.adapter.getCount());
		// past the end: an empty page keeps the list and the page number
		final int asked = server.received("wallpaper/list").size();
		scrollToBottom(list);
		await(() -> server.received("wallpaper/list").size() > asked);
		// An extra idle makes sure the empty reply's callback has run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, a.items.size());
		// page stays at 3 because an empty reply does not move it on.
		assertEquals(3, a.page);

		list.setSelection(0);
		await(() -> list.getChildAt(0).getTop() == 0);
		// A refresh drops back to the first page's 4 items, and the next page to ask for is 2
		// again.
		ThemesTest.pull(list, () -> a.page == 2 && a.items.size() == 4);

		// Tapping the first cell of the first row opens the preview for picture 101, passing both
		// the full and the small URLs.
		first.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("101", open.getStringExtra(WallpaperPreviewActivity.EXTRA_PIC_ID));
		assertTrue(open.getStringExtra(WallpaperPreviewActivity.EXTRA_PIC_URL).endsWith("wp_nature_1.png"));
		assertTrue(open.getStringExtra(WallpaperPreviewActivity.EXTRA_SMALL_PIC_URL).endsWith("wp_nature_1_s.png"));

		// a reply without the data, as for an unknown category, shows the error image
		Intent unknown = new Intent(app(), WallpaperFallActivity.class).putExtra(WallpaperFallActivity.EXTRA_CAT_ID, "9");
		// Category "9" is sent with no name extra.
		final WallpaperFallActivity b = Robolectric.buildActivity(WallpaperFallActivity.class, unknown).setup().get();
		await(() -> b.errorImage.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, b.progressBar.getVisibility());
	}

	@Test
	public void waterfallRowsShowEveryItemOnceForAnyCount() throws Exception {
		WallpaperFallActivity a = openCategory("1", "Nature");
		// Every count from 1 to 16 is tried. For example, n = 6 gives rows of 2, 3 and 1, so the
		// adapter reports 3 rows, and the visible cells must read 0 through 5 in order.
		for (int n = 1; n <= 16; n++) {
			a.items.clear();
			for (int i = 0; i < n; i++) {
				WallpaperItem w = new WallpaperItem();
				w.id = String.valueOf(i);
				w.smallPicUrl = server.baseUrl() + "files/img/none" + i + ".png";
				a.items.add(w);
			}
			List<String> shown = new ArrayList<String>();
			View recycled = null;
			for (int row = 0; row < a.adapter.getCount(); row++) {
				// rows of two, three, two, three...
				ViewGroup v = (ViewGroup) a.adapter.getView(row, null, null);
				assertEquals(row % 2 == 0 ? 2 : 3, v.getChildCount());
				int visible = 0;
				for (int c = 0; c < v.getChildCount(); c++) {
					if (v.getChildAt(c).getVisibility() == View.VISIBLE) {
						// Each visible cell's tag is its WallpaperItem, so a skipped or repeated
						// item would show up as a mismatch with expected.
						shown.add(((WallpaperItem) v.getChildAt(c).getTag()).id);
						visible++;
					}
				}
				assertTrue("blank row " + row + " of n=" + n, visible > 0);
			}
			List<String> expected = new ArrayList<String>();
			for (int i = 0; i < n; i++) {
				expected.add(String.valueOf(i));
			}
			assertEquals(expected, shown);
		}
		// a recycled full row that becomes the short last row hides its extra cells
		a.items.subList(8, a.items.size()).clear();
		ViewGroup full = (ViewGroup) a.adapter.getView(1, null, null);
		ViewGroup last = (ViewGroup) a.adapter.getView(3, full, null);
		assertEquals(View.VISIBLE, last.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, last.getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, last.getChildAt(2).getVisibility());
	}

	@Test
	public void previewShowsSmallThenFullAndSetsWallpaper() throws Exception {
		Intent i = new Intent(app(), WallpaperPreviewActivity.class)
				.putExtra(WallpaperPreviewActivity.EXTRA_PIC_ID, "101")
				.putExtra(WallpaperPreviewActivity.EXTRA_SMALL_PIC_URL, server.baseUrl() + "files/img/wp_nature_1_s.png")
				.putExtra(WallpaperPreviewActivity.EXTRA_PIC_URL, server.baseUrl() + "files/img/wp_nature_1.png");
		final WallpaperPreviewActivity a = Robolectric.buildActivity(WallpaperPreviewActivity.class, i).setup().get();
		TextView set = (TextView) a.findViewById(R.id.btn_set);
		// the full picture, asked after the small one, is the one that stays
		await(() -> a.bitmapLoaded);
		assertEquals(app().getString(R.string.use), set.getText().toString());
		assertTrue(hasBitmap(a.picView, 90));
		assertEquals(View.INVISIBLE, a.progressBar.getVisibility());
		set.performClick();
		// The shadow WallpaperManager records the bitmap that was set for FLAG_SYSTEM.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(90, wallpaper.getWidth());
		assertEquals(app().getString(R.string.wallpaper_set_success), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// the full picture fails: the small one shows, but Set does not apply it
		i.putExtra(WallpaperPreviewActivity.EXTRA_PIC_URL, server.baseUrl() + "files/img/none.png");
		final WallpaperPreviewActivity b = Robolectric.buildActivity(WallpaperPreviewActivity.class, i).setup().get();
		await(() -> b.progressBar.getVisibility() == View.INVISIBLE);
		assertTrue(hasBitmap(b.picView, 45));
		b.findViewById(R.id.btn_set).performClick();
		assertFalse(b.isFinishing());
		// The width is still 90 from the first activity, which shows the small 45-wide picture was
		// never applied.
		assertEquals(90, shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}

	@Test
	public void otherWallpaperEntriesOpenSystemChooser() throws Exception {
		WallpaperActivity w = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		w.findViewById(R.id.other_wallpaper).performClick();
		Intent chooser = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SET_WALLPAPER intent and uses the choose_wallpaper string as
		// its title.
		assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals(app().getString(R.string.choose_wallpaper), chooser.getStringExtra(Intent.EXTRA_TITLE));

		WallpaperActivityOnline a = openCategories();
		// The online screen's entry is looked up by its literal id, 10101.
		a.findViewById(10101).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void wallpaperAppInfoIsStoredFromServer() throws Exception {
		WallpaperHelper.updateWallpaperInfo();
		// updateWallpaperInfo finishes in the background, so the test waits for the preference to
		// be written.
		await(() -> PreferenceUtils.getString(app(), "wallpaper_activity", null) != null);
		assertEquals("com.vsun.oswallpaperhd.MainActivity", PreferenceUtils.getString(app(), "wallpaper_activity", null));
		// The expected package is the stored class name with its final dotted segment removed.
		assertEquals("com.vsun.oswallpaperhd", WallpaperHelper.getWallpaperPackage());
	}
}
