/*
 * Starts a real Launcher under Robolectric against a stub backend and checks what the home screen
 * builds and how it reacts. Fake apps go into the shadow package manager before each start, so the
 * desktop load has something to place. Every test starts the launcher through start(), which waits
 * for the launcher's loaded flag and then drains the main looper, so assertions see a finished
 * layout. Touch helpers send DOWN/MOVE/UP sequences in workspace coordinates, and settle() runs
 * the scroll steps that would otherwise happen on draw. Hidden apps are kept in a singleton that
 * outlives each test, so tests that hide an app undo it in a finally block.
 */
package com.welrovan.app.free;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.FolderInfo;
import com.welrovan.app.free.data.HiddenAppManager;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.Provider;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.widget.BottomBar;
import com.welrovan.app.free.widget.BoostView;
import com.welrovan.app.free.widget.DesktopItem;
import com.welrovan.app.free.widget.PageContainer;
import com.welrovan.app.free.widget.PageIndicator;
import com.welrovan.app.free.widget.WeatherWidget;
import com.welrovan.app.free.widget.WorkSpace;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.welrovan.app.free.AppThreads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, started through Launcher as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * The statically imported waitFor from this class is what the tests use to block until
	 * background loading has produced the state they check.
	 */
	@Rule
	public final AppThreads threads = new AppThreads();
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh stub server for each test; its address goes into the api.base.url system
		// property before any test starts the Launcher.
		server = BackendServer.start();
		System.setProperty("api.base.url", server.baseUrl());
	}

	@After
	public void tearDown() {
		// Stopped after every test, so no server or state carries over to the next one.
		server.stop();
	}

	@Test
	public void startInflatesTheWorkspaceLayersAndHidesTheBootViewOnceLoaded() throws Exception {
		Launcher launcher = start().get();
		WorkSpace workspace = (WorkSpace) launcher.findViewById(R.id.workspace);
		assertSame(workspace, launcher.workspace);
		// Every layer is looked up under the workspace rather than the activity root, so each must
		// sit inside the workspace's hierarchy.
		for (int id : new int[] {R.id.page_container, R.id.bottombar, R.id.bottombar_bg, R.id.page_indicator,
				R.id.draging_layer, R.id.folder_layer, R.id.touch_layer, R.id.dragView, R.id.search_page,
				R.id.blur_wallpaper_layer, R.id.backgroud, R.id.page_layer, R.id.static_layer}) {
			assertNotNull(workspace.findViewById(id));
		}
		// These four layers carry FrameLayout params, the kind a FrameLayout-type parent gives its
		// children, so they are stacked on top of one another.
		for (int id : new int[] {R.id.page_layer, R.id.draging_layer, R.id.touch_layer, R.id.folder_layer}) {
			assertTrue(workspace.findViewById(id).getLayoutParams() instanceof android.widget.FrameLayout.LayoutParams);
		}
		// Once the load has finished, the boot view must be gone, not merely invisible.
		assertEquals(View.GONE, launcher.bootView.getVisibility());
	}

	@Test
	public void loadPlacesAppsBuiltInsAndSavedSlotsAndLeavesHiddenAppsOut() throws Exception {
		installApp("com.example.notes", "Notes");
		installApp("com.example.maps", "Maps");
		installApp("com.example.secret", "Secret");
		ComponentName dialer = installApp("com.example.dialer", "Phone");
		// Besides the launcher filter from installApp, the dialer also answers ACTION_DIAL with
		// CATEGORY_DEFAULT, which is what the TYPE_PHONE check below depends on.
		IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
		dial.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm()).addIntentFilterForActivity(dialer, dial);
		ItemInfo secret = item("com.example.secret", -1, -1);
		// Hidden before the launcher starts, so the very first load must already leave it out.
		HiddenAppManager.getInstance().addHiddenApp(secret);
		// Maps is saved with page -2 and position 0, and the test then expects it in the dock with
		// state 0: a saved page of -2 means a dock slot, and its position becomes the item's
		// state.
		ItemInfo.saveItem(RuntimeEnvironment.getApplication(), item("com.example.maps", -2, 0));
		try {
			Launcher launcher = start().get();
			PageContainer pages = (PageContainer) launcher.findViewById(R.id.page_container);
			BottomBar dock = (BottomBar) launcher.findViewById(R.id.bottombar);

			DesktopItem maps = find(dock.getItemList(), "com.example.maps");
			assertNotNull(maps);
			assertEquals(0, maps.getState());
			assertNull(find(pages.getItemList(), "com.example.secret"));
			assertNull(find(dock.getItemList(), "com.example.secret"));
			DesktopItem notes = find(pages.getItemList(), "com.example.notes");
			// Notes has no saved slot, so it is expected on the last page, because getOrder equals
			// the page count minus one.
			assertEquals(pages.getTotalPages() - 1, notes.getOrder());
			assertEquals(ItemInfo.TYPE_PHONE, find(pages.getItemList(), "com.example.dialer").getItemInfo().type);
			// The built-in tiles appear on the pages even though no package with these keys is
			// installed.
			for (String key : new String[] {ItemInfo.KEY_SETTINGS, ItemInfo.KEY_THEME, ItemInfo.KEY_WALLPAPER,
					ItemInfo.MARKET_PACKAGE_V8, ItemInfo.AD_PACKAGE}) {
				assertNotNull(key, find(pages.getItemList(), key));
			}
			// The boost and weather built-ins are placed as their own view classes rather than as
			// plain items.
			assertTrue(find(pages.getItemList(), ItemInfo.KEY_BOOST) instanceof BoostView);
			assertTrue(find(pages.getItemList(), ItemInfo.KEY_WEATHER) instanceof WeatherWidget);
		} finally {
			HiddenAppManager.getInstance().removeHiddenApp(secret);
		}
	}

	@Test
	public void pagesFollowTheGridAndSwipesChangePageOrShowTheSearchPage() throws Exception {
		// Sixteen apps, so there is a page 1 for the swipe below to land on.
		for (int i = 0; i < 16; i++) {
			installApp("com.example.app" + i, "App " + i);
		}
		Launcher launcher = start().get();
		WorkSpace workspace = launcher.workspace;
		PageContainer pages = (PageContainer) launcher.findViewById(R.id.page_container);
		PageIndicator indicator = (PageIndicator) launcher.findViewById(R.id.page_indicator);
		int items = pages.getItemList().size();
		int perPage = com.welrovan.app.free.utils.DisplayUtils.getColumns() * com.welrovan.app.free.utils.DisplayUtils.getRows();
		// Ceiling division of items by cells per page; for example 21 items on a 4x5 grid give (21
		// + 19) / 20 = 2 pages.
		assertEquals((items + perPage - 1) / perPage, pages.getTotalPages());
		// The indicator has one dot more than there are pages; after the swipe to page 1, dot 2 is
		// selected, so dot 0 stands for the search page and dot i+1 for page i.
		assertEquals(pages.getTotalPages() + 1, indicator.getChildCount());
		pages.scrollToPage(0, false);

		int w = workspace.getWidth();
		int y = pages.getHeight() / 2;
		// A leftward drag from three quarters to one eighth of the width, at mid-height, moves one
		// page forward.
		swipe(workspace, w * 3 / 4, w / 8, y);
		assertEquals(1, pages.getFocusIndex());
		assertTrue(indicator.getChildAt(2).isSelected());
		assertFalse(indicator.getChildAt(1).isSelected());
		settle(pages);
		// After settling, page 1 lies exactly one container width to the right.
		assertEquals(pages.getWidth(), pages.getScrollX());

		pages.scrollToPage(0, false);
		View slidable = launcher.findViewById(R.id.slidable_layer);
		// On page 0 the slidable layer is scrolled by one workspace width, and the search page
		// takes up the width to its left.
		assertEquals(w, slidable.getScrollX());
		// A rightward drag on page 0 scrolls the slidable layer to 0, which shows the search page
		// and hides the touch layer.
		swipe(workspace, w / 8, w * 3 / 4, y);
		settle(workspace);
		assertEquals(0, slidable.getScrollX());
		assertEquals(View.GONE, launcher.findViewById(R.id.touch_layer).getVisibility());

		// Back from the search page slides the layer back to one width.
		launcher.onBackPressed();
		settle(workspace);
		assertEquals(w, slidable.getScrollX());
	}

	@Test
	public void tappingAnAppIconStartsItsActivityAndRecordsTheLaunch() throws Exception {
		ComponentName notes = installApp("com.example.notes", "Notes");
		Launcher launcher = start().get();
		PageContainer pages = (PageContainer) launcher.findViewById(R.id.page_container);
		DesktopItem item = find(pages.getItemList(), "com.example.notes");
		// Moves to the icon's page first, so its hit rect is on screen when the touch arrives.
		pages.scrollToPage(item.getOrder(), false);
		int[] page = new int[2];
		int[] ws = new int[2];
		item.getParentView().getLocationInWindow(page);
		launcher.workspace.getLocationInWindow(ws);
		// The hit rect is relative to the icon's page view, so the page's window offset minus the
		// workspace's window offset is added. For example, a page at (40, 200), a workspace at (0,
		// 100) and a centre at (60, 80) give (100, 180).
		float x = page[0] - ws[0] + item.getHitRect().centerX();
		float y = page[1] - ws[1] + item.getHitRect().centerY();
		long t = SystemClock.uptimeMillis();
		launcher.workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		launcher.workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the tap posted to the main looper before the started activity is read.
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(notes, started.getComponent());
		// The tap increments a preference keyed "launch_count_" + package + "/" + activity class,
		// here from 0 to 1.
		assertEquals(1, PreferenceUtils.getInt(launcher, "launch_count_com.example.notes/" + notes.getClassName(), 0));
	}

	@Test
	public void layoutIsSavedThroughTheProviderAndComesBackAfterARestart() throws Exception {
		installApp("com.example.notes", "Notes");
		installApp("com.example.maps", "Maps");
		ActivityController<Launcher> first = start();
		HashMap<String, String> slots = slots(first.get());
		int pageCount = ((PageContainer) first.get().findViewById(R.id.page_container)).getTotalPages();
		// Waits until the saved rows cover every placed item before destroying the first activity,
		// so the second start reads the whole layout.
		waitSaved(slots.size());
		first.pause().stop().destroy();

		// nothing new installed: every item in its slot, and no page added
		Launcher second = start().get();
		// Equal maps mean every package/activity comes back at the same page:position, or dock
		// slot and state.
		assertEquals(slots, slots(second));
		assertEquals(pageCount, ((PageContainer) second.findViewById(R.id.page_container)).getTotalPages());
	}

	@Test
	public void homeKeyReturnsToTheFirstAppPage() throws Exception {
		for (int i = 0; i < 16; i++) {
			installApp("com.example.app" + i, "App " + i);
		}
		ActivityController<Launcher> controller = start();
		PageContainer pages = (PageContainer) controller.get().findViewById(R.id.page_container);
		// Home (ACTION_MAIN with CATEGORY_HOME), delivered as a new intent, must bring the focus
		// from page 1 back to page 0.
		pages.scrollToPage(1, false);
		controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		assertEquals(0, pages.getFocusIndex());
	}

	@Test
	public void resetAfterHidingAnAppRebuildsTheDesktopWithoutIt() throws Exception {
		installApp("com.example.notes", "Notes");
		installApp("com.example.maps", "Maps");
		Launcher launcher = start().get();
		PageContainer pages = (PageContainer) launcher.findViewById(R.id.page_container);
		int before = pages.getItemList().size();
		ItemInfo maps = item("com.example.maps", -1, -1);
		// Hidden only after the first load, so it is the reset broadcast that must drop it.
		HiddenAppManager.getInstance().addHiddenApp(maps);
		try {
			// The result is polled with waitFor rather than read right away, since the test
			// doesn't take the rebuild to be done when sendBroadcast returns.
			launcher.sendBroadcast(new Intent(Launcher.resetAction));
			waitFor(() -> find(pages.getItemList(), "com.example.maps") == null);
			assertNotNull(find(pages.getItemList(), "com.example.notes"));
			// Exactly one item fewer: nothing else is lost or duplicated by the rebuild.
			assertEquals(before - 1, pages.getItemList().size());
		} finally {
			HiddenAppManager.getInstance().removeHiddenApp(maps);
		}
	}

	@Test
	public void loadPutsSavedFolderMembersIntoTheirFolderAndOrphansBackOnTheDesktop() throws Exception {
		installApp("com.example.notes", "Notes");
		installApp("com.example.maps", "Maps");
		android.content.Context context = RuntimeEnvironment.getApplication();
		FolderInfo folder = new FolderInfo();
		folder.title = "Tools";
		folder.page = 0;
		folder.position = 3;
		folder.icon = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		ItemInfo notes = item("com.example.notes", 0, 0);
		// Notes becomes the folder's member before both are saved, so the saved rows tie it to the
		// folder at page 0, position 3.
		folder.addItem(notes);
		ItemInfo.saveItem(context, notes);
		FolderInfo.saveToDb(context, folder);
		ItemInfo maps = item("com.example.maps", 0, 1);
		// Maps points at folder 42, and no saved folder carries that id here, so the load has to
		// treat it as an orphan.
		maps.folderId = 42;
		ItemInfo.saveItem(context, maps);

		// Calls the loader directly, without starting a Launcher; it returns a raw list that mixes
		// FolderInfo and ItemInfo entries.
		ArrayList loaded = AppDataManager.getInstance().loadItems(context);
		FolderInfo restored = null;
		ItemInfo orphan = null;
		for (Object object : loaded) {
			if (object instanceof FolderInfo) {
				restored = (FolderInfo) object;
			} else if ("com.example.maps".equals(((ItemInfo) object).packageName)) {
				orphan = (ItemInfo) object;
			}
			// Notes must come back only inside its folder, never also as a loose item.
			assertFalse(object instanceof ItemInfo && "com.example.notes".equals(((ItemInfo) object).packageName));
		}
		assertEquals(1, restored.items.size());
		assertEquals("com.example.notes", ((ItemInfo) restored.items.get(0)).packageName);
		// The orphan is unlinked and given page -1, the same as an item with no saved slot.
		assertEquals(-1, orphan.folderId);
		assertEquals(-1, orphan.page);
	}

	@Test
	public void providerAddressesRowsByTableOrByIdAndRefusesOtherPaths() {
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("package", "com.example.notes");
		values.put("activity", "com.example.notes.MainActivity");
		// Insert on the table URI returns the address of the new row, which is used for the
		// single-row query and delete below.
		android.net.Uri row = resolver.insert(Provider.APP_INFO_URI, values);
		values.put("package", "com.example.maps");
		resolver.insert(Provider.APP_INFO_URI, values);

		android.database.Cursor one = resolver.query(row, null, null, null, null);
		assertEquals(1, one.getCount());
		one.moveToFirst();
		assertEquals("com.example.notes", one.getString(one.getColumnIndex("package")));
		one.close();
		// Deleting by row address removes only that row; the maps row stays behind.
		assertEquals(1, resolver.delete(row, null, null));
		android.database.Cursor rest = resolver.query(Provider.APP_INFO_URI, null, "package=?", new String[] {"com.example.maps"}, null);
		assertEquals(1, rest.getCount());
		rest.close();
		try {
			resolver.insert(row, values);
			// Thrown only if the insert succeeds; the AssertionError is not caught, so the test
			// fails in that case.
			throw new AssertionError("insert into a row address");
		} catch (IllegalArgumentException expected) {
		}
	}

	// ---- helpers ----

	private static PackageManager pm() {
		return RuntimeEnvironment.getApplication().getPackageManager();
	}

	/**
	 * The package is registered with a MAIN/LAUNCHER activity named pkg + ".MainActivity", the
	 * same name item() uses, so saved items match the installed component.
	 */
	static ComponentName installApp(String pkg, String label) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(pm()).installPackage(info);
		shadowOf(pm()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm()).addIntentFilterForActivity(component, filter);
		return component;
	}

	/**
	 * Builds an item whose activity name follows the installApp naming, so it refers to the same
	 * component.
	 */
	private static ItemInfo item(String pkg, int page, int position) {
		ItemInfo info = new ItemInfo();
		info.packageName = pkg;
		info.activityName = pkg + ".MainActivity";
		info.title = pkg;
		info.page = page;
		info.position = position;
		return info;
	}

	private static ActivityController<Launcher> start() throws Exception {
		// setup() runs the activity through create, start and resume; waitFor then blocks until
		// loading has finished, and the looper idle runs the UI work the load posted.
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		waitFor(() -> controller.get().loaded);
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static DesktopItem find(List<DesktopItem> items, String pkg) {
		for (DesktopItem item : items) {
			// Widgets are skipped; this returns the first tile whose package matches, or null if
			// none does.
			if (!item.isWidget() && pkg.equals(item.getItemInfo().packageName)) {
				return item;
			}
		}
		return null;
	}

	/** "package/activity" to "page:position" of every item on the pages and in the dock. */
	private static HashMap<String, String> slots(Launcher launcher) {
		// Dock and page items share one map, so the key doesn't say where an item sits, only
		// page:position (order and state).
		ArrayList<DesktopItem> all = new ArrayList<DesktopItem>();
		all.addAll(((PageContainer) launcher.findViewById(R.id.page_container)).getItemList());
		all.addAll(((BottomBar) launcher.findViewById(R.id.bottombar)).getItemList());
		HashMap<String, String> slots = new HashMap<String, String>();
		for (DesktopItem item : all) {
			slots.put(item.getItemInfo().packageName + "/" + item.getItemInfo().activityName,
					item.getOrder() + ":" + item.getState());
		}
		return slots;
	}

	private static void waitSaved(int count) throws Exception {
		waitFor(() -> {
			ArrayList rows = ItemInfo.loadItems(RuntimeEnvironment.getApplication());
			// No rows yet (null) counts as not saved.
			return rows != null && rows.size() >= count;
		});
	}

	/**
	 * Four moves, 20 ms apart, with the UP at 100 ms; for example 600 to 100 moves through 475,
	 * 350, 225 and 100.
	 */
	private static void swipe(View target, int fromX, int toX, int y) {
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, y, 0));
		}
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** Lets a running scroll finish (the views' computeScroll runs on draw). */
	private static void settle(View view) {
		// Advances the looper clock by two seconds, then calls computeScroll by hand, because
		// nothing is drawn here.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		view.computeScroll();
		view.computeScroll();
	}
}

