/*
 * Robolectric tests that start a Launcher against a stub backend with six extra apps installed,
 * then drive home-screen editing by building MotionEvents and dispatching them straight to
 * WorkSpace. After each event the main looper is advanced in 16 ms frames, so long presses, drag
 * holds and animations happen in simulated time. Helpers turn an item's page-relative rectangles
 * into WorkSpace coordinates, pick items up with a long press, move them in steps and drop them.
 * Assertions then read positions, pages, folder contents and the rows loaded back from storage.
 * Restart tests destroy the activity, call start() again and compare slots() snapshots.
 */
package com.welrovan.app.free;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovan.app.free.data.FolderInfo;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.widget.BottomBar;
import com.welrovan.app.free.widget.DesktopItem;
import com.welrovan.app.free.widget.FolderLayer;
import com.welrovan.app.free.widget.PageContainer;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static com.welrovan.app.free.AppThreads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home screen editing on a started Launcher, driven through WorkSpace's own touch handling:
 * edit mode, drag and drop, folders, uninstall marks and the quick-action menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EditingTest {
	@Rule
	public final AppThreads threads = new AppThreads();
	/**
	 * Each title is installed as com.example plus the lower-cased title, e.g. "Alpha" becomes
	 * com.example.alpha, which the launch, uninstall and details tests assert.
	 */
	private static final String[] APPS = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot"};

	private BackendServer server;
	private ActivityController<Launcher> controller;
	private Launcher launcher;
	private WorkSpace ws;
	private PageContainer pages;
	private BottomBar dock;
	private FolderLayer folder;
	/**
	 * Set only on ACTION_DOWN, so every later move or up event reports the down time of the
	 * gesture that the last press began.
	 */
	private long downTime;

	@Before
	public void setUp() throws Exception {
		// The stub server is started and its URL is published as api.base.url before any app is
		// installed or the Launcher is built.
		server = BackendServer.start();
		System.setProperty("api.base.url", server.baseUrl());
		for (String app : APPS) {
			Start.installApp("com.example." + app.toLowerCase(), app);
		}
		start();
	}

	private void start() throws Exception {
		// setup() takes the activity through create, start and resume, so views exist and are laid
		// out before they are looked up.
		controller = Robolectric.buildActivity(Launcher.class).setup();
		launcher = controller.get();
		ws = (WorkSpace) launcher.findViewById(R.id.workspace);
		pages = (PageContainer) launcher.findViewById(R.id.page_container);
		dock = (BottomBar) launcher.findViewById(R.id.bottombar);
		folder = (FolderLayer) launcher.findViewById(R.id.folder_layer);
		// Blocks until Foxtrot shows up on a page, so the installed apps have loaded; the extra
		// 300 ms of frames then lets layout settle.
		waitFor(() -> find(pages.getItemList(), "Foxtrot") != null);
		run(300);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Lets time pass frame by frame. */
	private void run(long ms) {
		// The time is rounded up to whole frames: run(50) idles 4 frames (64 ms) and run(300)
		// idles 19 (304 ms).
		for (long t = 0; t < ms; t += 16) {
			shadowOf(launcher.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private void touch(int action, float[] p) {
		// Event times come from the uptime clock, which advances with idleFor, so the gaps that
		// run() leaves between events are what WorkSpace sees as hold durations.
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Coordinates must already be in WorkSpace space, since the event goes to ws and not
		// through the window; the event is recycled once it has been dispatched.
		MotionEvent ev = MotionEvent.obtain(downTime, now, action, p[0], p[1], 0);
		ws.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * The press lasts about 64 ms, far short of the 704 ms that openMenu holds, so it counts as a
	 * plain tap.
	 */
	private void tap(float[] p) {
		touch(MotionEvent.ACTION_DOWN, p);
		run(50);
		touch(MotionEvent.ACTION_UP, p);
		run(100);
	}

	/** Moves the finger to p in steps, then holds it there (twice, the second time once the other icons have made room) so WorkSpace checks the spot. */
	private void moveTo(float[] from, float[] p) {
		// Eight linear steps, e.g. from (100,100) to (180,300) step 4 is at (140,200), so
		// WorkSpace follows the drag rather than seeing a jump.
		for (int i = 1; i <= 8; i++) {
			touch(MotionEvent.ACTION_MOVE, new float[] {from[0] + (p[0] - from[0]) * i / 8, from[1] + (p[1] - from[1]) * i / 8});
			run(16);
		}
		touch(MotionEvent.ACTION_MOVE, p);
		run(250);
		touch(MotionEvent.ACTION_MOVE, p);
		run(16);
	}

	/** Long press on the item: edit mode, the item picked up. */
	private float[] pickUp(DesktopItem item) {
		// 1100 ms rounds up to 1104 ms, longer than the menu press, so edit mode starts and the
		// item is picked up; the caller must end the gesture with ACTION_UP.
		float[] p = centre(item);
		touch(MotionEvent.ACTION_DOWN, p);
		run(1100);
		return p;
	}

	/**
	 * Item rectangles are relative to the page view holding them, so the difference between the
	 * window positions of that page and of WorkSpace is added: page at (40,200), WorkSpace at
	 * (0,100) and point (10,10) give (50,110).
	 */
	private float[] toWorkspace(DesktopItem item, float x, float y) {
		int[] page = new int[2];
		int[] root = new int[2];
		item.getParentView().getLocationInWindow(page);
		ws.getLocationInWindow(root);
		return new float[] {x + page[0] - root[0], y + page[1] - root[1]};
	}

	private float[] centre(DesktopItem item) {
		Rect r = item.getHitRect();
		return toWorkspace(item, r.exactCenterX(), r.exactCenterY());
	}

	/** A point in the item's cell but beside its icon: the slot, not the item. */
	private float[] slotOf(DesktopItem item) {
		Rect b = item.getBounds();
		// Dropping here reorders items, while centre() aims at the icon itself, which is where
		// makeFolder drops to build a folder.
		return toWorkspace(item, b.left + 3, b.exactCenterY());
	}

	/**
	 * Widget items (folder icons) are skipped, so only app items match; the first match wins, and
	 * null means no such app item is present.
	 */
	private static DesktopItem find(ArrayList<DesktopItem> items, String title) {
		for (DesktopItem item : items) {
			if (!item.isWidget() && title.equals(item.getItemInfo().title)) {
				return item;
			}
		}
		return null;
	}

	private DesktopItem app(String title) {
		DesktopItem item = find(pages.getItemList(), title);
		// Pages are searched before the dock; null means the app is in neither, e.g. after it was
		// moved into a folder.
		return item != null ? item : find(dock.getItemList(), title);
	}

	/**
	 * The first widget item on the pages is taken as the folder icon; the dock is not searched.
	 */
	private DesktopItem folderIcon() {
		for (DesktopItem item : pages.getItemList()) {
			if (item.isWidget()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Titles are kept in the folder's item order, so the tests can compare the list against
	 * strings like "[Bravo, Alpha]".
	 */
	private ArrayList<String> titles(FolderInfo info) {
		ArrayList<String> list = new ArrayList<String>();
		for (Object o : info.items) {
			list.add(((ItemInfo) o).title);
		}
		return list;
	}

	/** Alpha dropped on Bravo: a two-item folder where Bravo was. */
	private DesktopItem makeFolder() {
		// Bravo is looked up before Alpha is picked up; the gesture ends with edit mode still on,
		// so callers press Back when they need it off.
		DesktopItem bravo = app("Bravo");
		float[] p = pickUp(app("Alpha"));
		moveTo(p, centre(bravo));
		run(300);
		touch(MotionEvent.ACTION_UP, centre(bravo));
		run(500);
		return folderIcon();
	}

	private static ItemInfo stored(String title) {
		// Reads every stored row and returns the first with this title; it is polled through
		// waitFor because saving may finish later.
		ArrayList rows = ItemInfo.loadItems(RuntimeEnvironment.getApplication());
		for (Object row : rows) {
			if (title.equals(((ItemInfo) row).title)) {
				return (ItemInfo) row;
			}
		}
		return null;
	}


	@Test
	public void longPressEntersEditModeAndBackEndsItAndSavesTheLayout() throws Exception {
		DesktopItem charlie = app("Charlie");
		float[] p = pickUp(charlie);
		assertTrue(ws.isEditing());
		assertTrue(((com.welrovan.app.free.widget.DragingLayer) launcher.findViewById(R.id.draging_layer)).isDragging());
		// While dragged, the item leaves the page list; the release puts it back and edit mode
		// stays on.
		assertFalse(pages.getItemList().contains(charlie));
		touch(MotionEvent.ACTION_UP, p);
		run(300);
		assertTrue(ws.isEditing());
		assertTrue(pages.getItemList().contains(charlie));

		// Captured before Back so the stored row can be compared with the position shown at the
		// moment the layout was saved.
		final int position = charlie.getItemInfo().position;
		ws.onBackPressed();
		run(100);
		assertFalse(ws.isEditing());
		waitFor(() -> stored("Charlie") != null && stored("Charlie").position == position);

		// leaving the launcher ends edit mode too
		pickUp(charlie);
		touch(MotionEvent.ACTION_UP, centre(charlie));
		run(300);
		// Pausing the activity ends edit mode without pressing Back.
		controller.pause();
		run(100);
		assertFalse(ws.isEditing());
	}

	@Test
	public void dragReordersThePageAndMovesIntoAndOutOfTheDock() throws Exception {
		DesktopItem alpha = app("Alpha");
		DesktopItem delta = app("Delta");
		// Alpha comes before Delta, so dropping it on Delta's slot gives Alpha Delta's position
		// and moves Delta back one: Alpha 0 and Delta 3 become Alpha 3 and Delta 2.
		int target = delta.getItemInfo().position;
		float[] p = pickUp(alpha);
		float[] slot = slotOf(delta);
		moveTo(p, slot);
		run(300);
		touch(MotionEvent.ACTION_UP, slot);
		run(500);
		assertEquals(target, alpha.getItemInfo().position);
		assertEquals(target - 1, delta.getItemInfo().position);
		assertTrue(pages.getItemList().contains(alpha));

		int docked = dock.getItemCount();
		// 5 px from the right edge of WorkSpace, at the dock's vertical middle.
		float[] dockPoint = {ws.getWidth() - 5, dock.getTop() + dock.getHeight() / 2f};
		p = pickUp(alpha);
		moveTo(p, dockPoint);
		run(300);
		touch(MotionEvent.ACTION_UP, dockPoint);
		run(500);
		assertEquals(docked + 1, dock.getItemCount());
		// The dock is recorded as page -2; the drag back out of it below restores page 0.
		assertEquals(-2, alpha.getItemInfo().page);

		p = pickUp(alpha);
		float[] back = slotOf(delta);
		moveTo(p, back);
		run(300);
		touch(MotionEvent.ACTION_UP, back);
		run(500);
		assertEquals(docked, dock.getItemCount());
		assertEquals(0, alpha.getItemInfo().page);
	}

	@Test
	public void theDockHoldsAtMostItsColumnCount() throws Exception {
		int columns = com.welrovan.app.free.utils.DisplayUtils.getDockColumns();
		String[] names = {"Alpha", "Bravo", "Charlie", "Delta", "Echo"};
		int total = pages.getItemList().size() + dock.getItemCount();
		// With i <= columns the loop tries one more drop than the dock holds: with 4 columns the
		// counts go 1, 2, 3, 4, 4.
		for (int i = 0; i < names.length && i <= columns; i++) {
			DesktopItem item = app(names[i]);
			float[] p = pickUp(item);
			float[] dockPoint = {ws.getWidth() - 5, dock.getTop() + dock.getHeight() / 2f};
			moveTo(p, dockPoint);
			touch(MotionEvent.ACTION_UP, dockPoint);
			run(500);
			assertEquals(Math.min(i + 1, columns), dock.getItemCount());
		}
		// a full dock makes no room: nothing is pushed off it
		assertEquals(total, pages.getItemList().size() + dock.getItemCount());
		// With 4 columns Echo is the refused fifth drop and is still an app item on a page.
		assertNotNull(app("Echo"));
	}

	@Test
	public void dragToTheScreenEdgeFlipsToTheNextPage() throws Exception {
		// Eight more apps fill more than the first page; a restart is needed before they show.
		for (int i = 0; i < 8; i++) {
			Start.installApp("com.example.more" + i, "More" + i);
		}
		controller.pause().stop().destroy();
		start();
		assertTrue(pages.getTotalPages() > 1);
		DesktopItem echo = app("Echo");
		float[] p = pickUp(echo);
		// 2 px from the right edge, level with the press, where a hold flips the page.
		float[] edge = {ws.getWidth() - 2, p[1]};
		moveTo(p, edge);
		run(1500);
		assertEquals(1, pages.getFocusIndex());
		touch(MotionEvent.ACTION_UP, edge);
		run(500);
		assertEquals(1, echo.getItemInfo().page);
		// the page left behind is packed, and a restart shows every item where it was
		int slot = 0;
		for (DesktopItem item : pages.getItemList()) {
			// Items of page 0 (getOrder() == 0) must have slots 0, 1, 2 and so on with no gap
			// where Echo left.
			if (item.getOrder() == 0) {
				assertEquals(slot++, item.getState());
			}
		}
		ws.onBackPressed();
		run(300);
		// Background saves are let finish before the snapshot taken for the restart comparison.
		AppThreads.settle();
		ArrayList<String> slots = slots();
		controller.pause().stop().destroy();
		start();
		assertEquals(slots, slots());
	}

	@Test
	public void dropOnAnIconMakesAFolderAndDropOnAFolderAddsToIt() throws Exception {
		DesktopItem icon = makeFolder();
		assertNotNull(icon);
		FolderInfo info = icon.getWidgetInfo();
		assertEquals(launcher.getString(R.string.default_folder_name), info.title);
		// The icon dropped on keeps first place and the dropped one follows; Charlie is appended
		// after them below.
		assertEquals("[Bravo, Alpha]", titles(info).toString());
		assertNotNull(info.icon);
		assertNull(app("Bravo"));

		float[] p = pickUp(app("Charlie"));
		moveTo(p, centre(icon));
		run(300);
		touch(MotionEvent.ACTION_UP, centre(icon));
		run(500);
		assertEquals("[Bravo, Alpha, Charlie]", titles(info).toString());
		assertNull(app("Charlie"));
	}

	@Test
	public void folderOpensLaunchesRenamesAndCloses() throws Exception {
		DesktopItem icon = makeFolder();
		// Back leaves the edit mode that makeFolder left on, so the tap opens the folder.
		ws.onBackPressed();
		run(500);
		tap(centre(icon));
		assertFalse(folder.isClosed());
		run(500);

		// an item inside launches
		DesktopItem alpha = find(((PageContainer) launcher.findViewById(R.id.folder_pages)).getItemList(), "Alpha");
		tap(centre(alpha));
		Intent launched = shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.example.alpha", launched.getComponent().getPackageName());
		// Pausing and resuming stands in for coming back after the launched app.
		controller.pause().resume();
		run(100);

		// clear, type a new title, Done: closed, title kept and saved
		launcher.findViewById(R.id.folder_clear).performClick();
		EditText title = (EditText) launcher.findViewById(R.id.folder_title);
		assertEquals("", title.getText().toString());
		title.setText("Games");
		// Done closes the folder and keeps the typed title; loadAllFolders can return null when no
		// folder is stored.
		title.onEditorAction(EditorInfo.IME_ACTION_DONE);
		run(800);
		assertTrue(folder.isClosed());
		assertEquals("Games", icon.getWidgetInfo().title);
		waitFor(() -> {
			ArrayList saved = FolderInfo.loadAllFolders(launcher);
			return saved != null && saved.size() == 1 && "Games".equals(((FolderInfo) saved.get(0)).title);
		});

		// a tap outside closes, so does Back
		tap(centre(icon));
		run(500);
		// (5,5) is near WorkSpace's top-left corner, outside the open folder.
		tap(new float[] {5, 5});
		run(800);
		assertTrue(folder.isClosed());
		tap(centre(icon));
		run(500);
		ws.onBackPressed();
		run(800);
		assertTrue(folder.isClosed());
	}

	@Test
	public void draggingOutOfAFolderEmptiesItAndAOneItemTemporaryFolderStaysTheApp() throws Exception {
		DesktopItem icon = makeFolder();
		PageContainer inside = (PageContainer) launcher.findViewById(R.id.folder_pages);
		// Each pass reopens the folder, picks up one member, drags it to the top middle where the
		// folder closes, and drops it; folderId -1 means the item is in no folder.
		for (String name : new String[] {"Alpha", "Bravo"}) {
			tap(centre(icon));
			run(600);
			assertFalse(folder.isClosed());
			float[] p = pickUp(find(inside.getItemList(), name));
			float[] out = {ws.getWidth() / 2f, 40};
			moveTo(p, out);
			run(800);
			assertTrue(folder.isClosed());
			touch(MotionEvent.ACTION_UP, out);
			run(600);
			assertEquals(-1, app(name).getItemInfo().folderId);
		}
		assertNull(folderIcon());

		// held long over a plain icon, a temporary folder opens around it; left alone, it stays an app
		DesktopItem delta = app("Delta");
		int page = delta.getItemInfo().page;
		// Echo held 1300 ms over Delta's centre opens a folder around Delta; the finger then
		// leaves from Delta's centre, where it now rests.
		float[] p = pickUp(app("Echo"));
		moveTo(p, centre(delta));
		run(1300);
		assertFalse(folder.isClosed());
		float[] out = {ws.getWidth() / 2f, 40};
		moveTo(centre(delta), out);
		run(800);
		touch(MotionEvent.ACTION_UP, out);
		run(600);
		assertTrue(folder.isClosed());
		// Delta stays the same object on its old page, with a stored position equal to its index
		// in the page list.
		assertSame(delta, app("Delta"));
		assertEquals(-1, delta.getItemInfo().folderId);
		assertEquals(page, delta.getItemInfo().page);
		assertEquals(pages.getItemList().indexOf(delta), delta.getItemInfo().position);
		assertNull(folderIcon());
	}

	@Test
	public void itemsFoldersAndTheirItemsComeBackInTheirSlotsAfterARestart() throws Exception {
		makeFolder();
		// Echo dragged to the second slot, among the built-in items that load first
		float[] p = pickUp(app("Echo"));
		// The second item on the pages, index 1, which the saved row for Echo must then match.
		float[] second = slotOf(pages.getItemList().get(1));
		moveTo(p, second);
		run(300);
		touch(MotionEvent.ACTION_UP, second);
		run(500);
		ws.onBackPressed();
		run(300);
		// Polls until the folder row and Alpha's row are stored with the same folderId and Echo
		// sits at position 1.
		waitFor(() -> {
			ArrayList saved = FolderInfo.loadAllFolders(launcher);
			return saved != null && saved.size() == 1 && stored("Alpha") != null && stored("Echo").position == 1
					&& stored("Alpha").folderId == ((FolderInfo) saved.get(0)).folderId;
		});
		ArrayList<String> slots = slots();
		int pageCount = pages.getTotalPages();
		controller.pause().stop().destroy();
		start();
		assertEquals(slots, slots());
		assertEquals(pageCount, pages.getTotalPages());
		DesktopItem icon = folderIcon();
		FolderInfo info = icon.getWidgetInfo();
		assertEquals(2, info.items.size());
		for (Object o : info.items) {
			assertEquals(info.folderId, ((ItemInfo) o).folderId);
		}
		assertNull(app("Alpha"));
		assertNull(app("Bravo"));
		tap(centre(icon));
		run(600);
		PageContainer inside = (PageContainer) launcher.findViewById(R.id.folder_pages);
		// Order inside the folder survives the restart: Bravo keeps slot 0 and Alpha slot 1.
		assertEquals(0, find(inside.getItemList(), "Bravo").getState());
		assertEquals(1, find(inside.getItemList(), "Alpha").getState());
	}

	/** "title page:slot" of every icon and folder on the pages and in the dock, in their order. */
	private ArrayList<String> slots() {
		// Entries read like "Echo 0:1", folder titles standing for folder icons, pages first and
		// then the dock.
		ArrayList<DesktopItem> all = pages.getItemList();
		all.addAll(dock.getItemList());
		ArrayList<String> list = new ArrayList<String>();
		for (DesktopItem item : all) {
			list.add((item.isWidget() ? item.getWidgetInfo().title : item.getItemInfo().title) + " " + item.getOrder() + ":" + item.getState());
		}
		return list;
	}

	@Test
	public void saveToDbUpdatesTheFolderRowFoundByItsFolderId() {
		FolderInfo info = new FolderInfo();
		info.title = "Tools";
		info.page = 1;
		info.position = 3;
		ItemInfo item = new ItemInfo();
		item.packageName = "com.example.alpha";
		item.activityName = "com.example.alpha.MainActivity";
		item.title = "Alpha";
		info.addItem(item);
		info.icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Saving the same FolderInfo twice updates one row, found by folderId, rather than adding
		// a second.
		FolderInfo.saveToDb(launcher, info);
		info.title = "Work";
		FolderInfo.saveToDb(launcher, info);
		ArrayList saved = FolderInfo.loadAllFolders(launcher);
		assertEquals(1, saved.size());
		FolderInfo back = (FolderInfo) saved.get(0);
		assertEquals("Work", back.title);
		assertEquals(info.folderId, back.folderId);
		assertEquals(1, back.page);
		assertEquals(3, back.position);

		// Once the items are cleared, saving leaves no folder stored, and loadAllFolders returns
		// null, not an empty list.
		info.items.clear();
		FolderInfo.saveToDb(launcher, info);
		assertNull(FolderInfo.loadAllFolders(launcher));
	}

	@Test
	public void deleteMarkInEditModeAsksToUninstallTheApp() throws Exception {
		DesktopItem foxtrot = app("Foxtrot");
		// Alpha is picked up and dropped in place, just to leave edit mode on.
		touch(MotionEvent.ACTION_UP, pickUp(app("Alpha")));
		run(300);
		Rect r = foxtrot.getHitRect();
		int size = com.welrovan.app.free.utils.DisplayUtils.getCornerIconSize();
		// The tap lands above and to the left of Foxtrot's hit rectangle, where the delete mark
		// sits: with a corner size of 48 that is 12 px left and 8 px up.
		tap(toWorkspace(foxtrot, r.left - size / 4f, r.top - size / 6f));
		Intent delete = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.foxtrot", delete.getDataString());
		assertTrue(ws.isEditing());
	}

	private ViewGroup menu() {
		ViewGroup layer = (ViewGroup) launcher.findViewById(R.id.touch_layer);
		// The menu is the layer's first child; an empty layer means no menu is open.
		return layer.getChildCount() == 0 ? null : (ViewGroup) layer.getChildAt(0);
	}

	private String menuText(ViewGroup menu) {
		StringBuilder sb = new StringBuilder();
		// Only rows with at least two children count, their label being the second child; labels
		// are joined with '|', e.g. "App details|Rename|".
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
				sb.append(((TextView) ((ViewGroup) row).getChildAt(1)).getText()).append('|');
			}
		}
		return sb.toString();
	}

	private static View row(ViewGroup menu, String label) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1
					&& label.equals(((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString())) {
				return row;
			}
		}
		// Fails the test, naming the missing label.
		throw new AssertionError(label);
	}

	/** A press held still shows the menu; the release neither launches nor starts edit mode. */
	private ViewGroup openMenu(DesktopItem item) {
		float[] p = centre(item);
		touch(MotionEvent.ACTION_DOWN, p);
		// 700 ms (704 ms in frames) is longer than tap() but shorter than pickUp's 1104 ms, so the
		// menu opens and edit mode does not start.
		run(700);
		touch(MotionEvent.ACTION_UP, p);
		run(600);
		return menu();
	}

	@Test
	public void quickActionMenuOpensBesideTheIconAndItsEntriesAct() throws Exception {
		View layer = launcher.findViewById(R.id.touch_layer);
		DesktopItem charlie = app("Charlie");
		ViewGroup menu = openMenu(charlie);
		assertEquals(View.VISIBLE, layer.getVisibility());
		assertFalse(ws.isEditing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		// endsWith lets other entries precede these two; the menu text is the failure message.
		assertTrue(menuText(menu), menuText(menu).endsWith("App details|Rename|"));
		// an icon in the upper half gets the menu just below it
		assertEquals(charlie.getAbsoluteBounds().bottom - com.welrovan.app.free.utils.DisplayUtils.getMenuTopOffset(),
				((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).topMargin);

		// app details
		row(menu, "App details").performClick();
		Intent details = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.charlie", details.getDataString());
		run(500);
		// Choosing an entry hides the layer.
		assertEquals(View.GONE, layer.getVisibility());

		// rename: the new title is shown and stored
		menu = openMenu(charlie);
		row(menu, "Rename").performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) findEdit((ViewGroup) dialog.getWindow().getDecorView())).setText("Apex");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(500);
		assertEquals("Apex", charlie.getItemInfo().title);
		waitFor(() -> stored("Apex") != null);

		// a tap outside closes it, so does Back
		openMenu(charlie);
		// A click on the layer itself, outside the menu, closes it.
		layer.performClick();
		run(500);
		assertEquals(View.GONE, layer.getVisibility());
		openMenu(charlie);
		ws.onBackPressed();
		run(500);
		assertEquals(View.GONE, layer.getVisibility());

		// the contacts list's menu offers the starred contacts; with the contacts unreadable it
		// still opens, without them
		charlie.getItemInfo().activityName = "com.android.contacts.activities.PeopleActivity";
		openMenu(charlie);
		assertEquals(View.VISIBLE, layer.getVisibility());
	}

	/**
	 * Depth-first search returning the first EditText found, or null.
	 */
	private static View findEdit(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof EditText) {
				return child;
			}
			if (child instanceof ViewGroup && findEdit((ViewGroup) child) != null) {
				return findEdit((ViewGroup) child);
			}
		}
		return null;
	}

	@Test
	public void quickActionMenuOfTheSettingsTileOffersItsOwnEntries() throws Exception {
		DesktopItem settings = null;
		ArrayList<DesktopItem> all = pages.getItemList();
		all.addAll(dock.getItemList());
		// The last SettingItem among page and dock items is used; dock items are appended after
		// page items.
		for (DesktopItem item : all) {
			if (item instanceof com.welrovan.app.free.widget.SettingItem) {
				settings = item;
			}
		}
		ViewGroup menu = openMenu(settings);
		assertTrue(menuText(menu), menuText(menu).endsWith("Follow us|Rate us|Feedback|"));
		row(menu, "Feedback").performClick();
		// The Feedback entry starts FeedBackActivity inside the app.
		assertEquals(FeedBackActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
