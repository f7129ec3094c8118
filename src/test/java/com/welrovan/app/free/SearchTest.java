/*
 * Tests the search page and the pull-down search of a started Launcher. setUp installs three apps,
 * registers TableProvider under the contacts and media authorities, fills them with contact rows
 * and media rows that point at real temp files, then starts the launcher and waits for it to load.
 * Tests type a query, wait until the wanted result sections have rows, read the row titles joined
 * by '|', and tap rows to get the intent each one starts. The gesture helpers send swipes and
 * pulls, and settle() draws frames by hand so scroll animations and margin changes finish.
 */
package com.welrovan.app.free;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.widget.DesktopItem;
import com.welrovan.app.free.widget.PageContainer;
import com.welrovan.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.welrovan.app.free.AppThreads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search page and the pull-down search on a started Launcher, with apps installed and
 * contacts and media rows served by table providers registered under the platform authorities.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Its waitFor is used to poll for results that arrive after a query is typed.
	 */
	@Rule
	public final AppThreads threads = new AppThreads();
	/**
	 * Holds real files for the media rows, so each _data path names a file that exists; the folder
	 * is emptied after every test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BackendServer server;
	private ActivityController<Launcher> controller;
	private Launcher launcher;
	private String photo;
	private String song;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		// Set before the launcher is built in setUp, so any lookup of this property during the
		// test finds the stub.
		System.setProperty("api.base.url", server.baseUrl());
		// Installs Music, Camera and Maps under com.example.music, com.example.camera and
		// com.example.maps.
		for (String app : new String[] {"Music", "Camera", "Maps"}) {
			Start.installApp("com.example." + app.toLowerCase(), app);
		}
		// The same table provider stands behind both platform authorities, so contact and media
		// queries are answered from the rows inserted below.
		Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		// Two Muriel rows of different kinds (phone and website) and one Bob row, so "mu" must
		// match both Muriel rows and not Bob.
		contact("Muriel", "5550101", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		contact("Muriel", "muriel.example.org", ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
		contact("Bob", "5550102", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		// Kind 1 image and kind 2 audio that match "mu", plus an audio file that doesn't; the two
		// paths are kept to check the intents later.
		photo = media("museum.jpg", "image/jpeg", 1);
		song = media("mutiny.mp3", "audio/mpeg", 2);
		media("other.mp3", "audio/mpeg", 2);
		controller = Robolectric.buildActivity(Launcher.class).setup();
		launcher = controller.get();
		// Only the loaded flag is awaited here, without the looper idle that HomeScreenTest's
		// start() adds.
		waitFor(() -> launcher.loaded);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void contact(String name, String data, String mimetype) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("data1", data);
		v.put("mimetype", mimetype);
		// Stored with the Data columns display_name, data1 and mimetype.
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}

	private String media(String name, String mime, int type) throws Exception {
		File file = tmp.newFile(name);
		ContentValues v = new ContentValues();
		v.put("_display_name", name);
		v.put("_data", file.getAbsolutePath());
		v.put("mime_type", mime);
		v.put("media_type", type);
		// Inserted into the external files URI with the file's absolute path, which is also
		// returned.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
		return file.getAbsolutePath();
	}

	/**
	 * Each round sleeps 10 ms and then drains the main looper, so work posted from other threads
	 * gets a chance to land; for example idle(30) covers about 300 ms.
	 */
	private static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Types the query into the box of root and waits until the three searches filled sections. */
	private static void type(View root, String query, int... sections) throws Exception {
		((TextView) root.findViewById(R.id.search_text)).setText(query);
		// The &= makes the wait end only when every listed section has at least one row.
		waitFor(() -> {
			boolean done = true;
			for (int id : sections) {
				done &= ((ViewGroup) root.findViewById(id)).getChildCount() > 0;
			}
			return done;
		});
	}

	/**
	 * Joins the row titles with a trailing '|', so an empty section gives "" and two rows give
	 * "A|B|".
	 */
	private static String titles(View root, int sectionId) {
		ViewGroup section = (ViewGroup) root.findViewById(sectionId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < section.getChildCount(); i++) {
			sb.append(((TextView) section.getChildAt(i).findViewById(R.id.search_row_title)).getText()).append('|');
		}
		return sb.toString();
	}

	private Intent click(View root, int sectionId, int index) {
		((ViewGroup) root.findViewById(sectionId)).getChildAt(index).performClick();
		// Returns null when the tap started nothing.
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void searchPageListsAppsContactsMediaAndWebRowAndOpensEachKind() throws Exception {
		View page = launcher.findViewById(R.id.search_page);
		type(page, "mu", R.id.search_apps, R.id.search_contacts, R.id.search_media);
		assertEquals("Music|", titles(page, R.id.search_apps));
		// The two Muriel rows, then a last row carrying the query itself, which the test later
		// shows to be the web search.
		assertEquals("Muriel|Muriel|mu|", titles(page, R.id.search_contacts));
		// kind 1 (images) first, then kind 2 (audio)
		assertEquals("museum.jpg|mutiny.mp3|", titles(page, R.id.search_media));

		// With checkActivities on, the shadow only records a start if the intent resolves, so once
		// the package is removed the old row starts nothing; it is switched off again so the later
		// call and view intents are recorded.
		assertEquals("com.example.music", click(page, R.id.search_apps, 0).getComponent().getPackageName());
		// removed after the results were built: the tap starts nothing and does not crash
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.music");
		assertNull(click(page, R.id.search_apps, 0));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		Intent call = click(page, R.id.search_contacts, 0);
		// A phone row places a call to its number as a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550101", call.getDataString());
		Intent site = click(page, R.id.search_contacts, 1);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://muriel.example.org", site.getDataString());
		Intent web = click(page, R.id.search_contacts, 2);
		assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
		assertEquals("mu", web.getStringExtra(SearchManager.QUERY));
		Intent share = click(page, R.id.search_media, 0);
		// An image row opens a chooser wrapping ACTION_SEND, with the file URI as the stream.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(photo)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		Intent view = click(page, R.id.search_media, 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// An audio row opens the file URI with its stored MIME type.
		assertEquals(Uri.fromFile(new File(song)), view.getData());
		assertEquals("audio/mpeg", view.getType());

		page.findViewById(R.id.search_clear).performClick();
		// Clearing posts its updates, so the looper is run before checking that the text and all
		// sections are empty.
		idle(2);
		assertEquals("", ((TextView) page.findViewById(R.id.search_text)).getText().toString());
		assertEquals("", titles(page, R.id.search_apps) + titles(page, R.id.search_contacts) + titles(page, R.id.search_media));

		// a built-in item of the desktop is found too, and opens what its tile opens
		type(page, "wallpa", R.id.search_apps);
		// Only the apps section is awaited, because this query matches no contact or media row.
		assertEquals("Wallpapers|", titles(page, R.id.search_apps));
		assertEquals(WallpaperActivityOnline.class.getName(), click(page, R.id.search_apps, 0).getComponent().getClassName());
	}

	@Test
	public void emptyQueryShowsNothingAndLateResultsOfAClearedQueryAreDropped() throws Exception {
		View page = launcher.findViewById(R.id.search_page);
		TextView text = (TextView) page.findViewById(R.id.search_text);
		text.setText("   ");
		text.setText("mu");
		text.setText("");
		idle(30);
		assertEquals("", titles(page, R.id.search_apps) + titles(page, R.id.search_contacts) + titles(page, R.id.search_media));
	}

	@Test
	public void searchPageShowHideStopAndBanner() throws Exception {
		View page = launcher.findViewById(R.id.search_page);
		TextView text = (TextView) page.findViewById(R.id.search_text);
		InputMethodManager imm = (InputMethodManager) launcher.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		View workspace = launcher.findViewById(R.id.workspace);
		assertFalse(text.hasFocus());
		// A 600-pixel rightward swipe reveals the search page, which must take focus and raise the
		// soft keyboard.
		swipe(workspace, 600);
		assertTrue(text.hasFocus());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		ViewGroup ad = (ViewGroup) page.findViewById(R.id.search_ad);
		// Before any banner click, the ad container holds an AdView.
		assertTrue(ad.getChildAt(0) instanceof AdView);

		text.setText("mu");
		// Back with text typed hides the keyboard, drops focus and empties the box.
		launcher.onBackPressed();
		settle(workspace);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertFalse(text.hasFocus());
		assertEquals("", text.getText().toString());

		// A banner clicked today stays hidden on the next show.
		PreferenceUtils.putString(launcher, "ad_banner_last_click_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		swipe(workspace, 600);
		assertEquals(0, ad.getChildCount());

		text.setText("mu");
		// Pausing alone also clears the typed text.
		controller.pause();
		idle(2);
		assertEquals("", text.getText().toString());
		controller.stop().destroy();
	}

	/** A horizontal swipe by dx on view, then the settle animation. */
	private static void swipe(View view, int dx) throws InterruptedException {
		// Ten moves of dx/10, 10 ms apart, at y 400, with the UP at 120 ms; for dx 600 the moves
		// run 160, 220 and so on up to 700.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100 + dx * i / 10, 400, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100 + dx, 400, 0));
		settle(view);
	}

	/** A vertical pull by dy on view, released when release is set. */
	private static void pull(View view, int dy, boolean release) {
		// Pulls at x 300 from y 300; without release the finger stays down, so the test can check
		// the state in the middle of the gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, 300 + dy * i / 10, 0));
		}
		if (release) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, 300 + dy, 0));
		}
	}

	/**
	 * Runs 800 ms of animation. Robolectric has no display to draw frames, so the test draws them;
	 * drawing runs WorkSpace.computeScroll, which settles a swipe.
	 */
	private static void settle(View view) {
		// A 1x1 canvas is enough; 40 rounds of 20 ms give 800 ms, and drawing the root view
		// reaches every view's computeScroll.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			view.getRootView().draw(canvas);
		}
	}

	@Test
	public void openOverlayKeepsLongPressesAndSwipesFromTheDesktopBeneath() throws Exception {
		View workspace = launcher.findViewById(R.id.workspace);
		View slidable = launcher.findViewById(R.id.slidable_layer);
		PageContainer pages = (PageContainer) launcher.findViewById(R.id.page_container);
		DesktopItem music = null;
		for (DesktopItem item : pages.getItemList()) {
			if (!item.isWidget() && "com.example.music".equals(item.getItemInfo().packageName)) {
				music = item;
			}
		}
		// Shows the page holding Music, so its icon is under the finger after the overlay opens.
		pages.scrollToPage(music.getOrder(), false);
		pull(workspace, 400, true);
		settle(workspace);
		int[] page = new int[2];
		int[] ws = new int[2];
		music.getParentView().getLocationInWindow(page);
		workspace.getLocationInWindow(ws);
		// The same page-to-workspace offset sum as in HomeScreenTest turns the icon's hit-rect
		// centre into workspace coordinates.
		float x = page[0] - ws[0] + music.getHitRect().centerX();
		float y = page[1] - ws[1] + music.getHitRect().centerY();
		long t = SystemClock.uptimeMillis();
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger is held for 1500 ms of looper time, long enough for a long press.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y, 0));
		assertFalse("no drag of the icon under the overlay", launcher.workspace.isEditing());

		int scrollX = slidable.getScrollX();
		swipe(workspace, 300);
		// While the overlay is open, a horizontal swipe moves neither the pages nor the overlay
		// away.
		assertEquals("the pages beneath stay", scrollX, slidable.getScrollX());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.dragView).getVisibility());
	}

	@Test
	public void pullDownFollowsFingerOpensSearchesAndCollapses() throws Exception {
		View workspace = launcher.findViewById(R.id.workspace);
		View drag = launcher.findViewById(R.id.dragView);
		View container = drag.findViewById(R.id.search_container);
		View background = drag.findViewById(R.id.search_background);

		// A short pull follows the finger, then slides back and hides.
		pull(workspace, 40, false);
		assertEquals(View.VISIBLE, drag.getVisibility());
		assertNotNull(background.getBackground());
		int shortMargin = ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).topMargin;
		// The container starts 64 dp above its resting place and follows the finger; at density 1
		// a 40-pixel pull gives a margin of 40 - 64 = -24.
		assertEquals(40 - (int) (64 * launcher.getResources().getDisplayMetrics().density), shortMargin);
		long t = SystemClock.uptimeMillis();
		// Lifts at y 340, where the short pull left the finger.
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 340, 0));
		settle(workspace);
		assertEquals(View.GONE, drag.getVisibility());

		// A long pull opens it.
		pull(workspace, 400, true);
		settle(workspace);
		assertEquals(View.VISIBLE, drag.getVisibility());
		// A 400-pixel pull opens it fully, with a top margin of 0.
		assertEquals(0, ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).topMargin);

		type(drag, "mu", R.id.search_hints, R.id.search_contacts, R.id.search_media);
		// The pull-down shows apps in a hints section, followed by the query row; its contacts
		// section has no query row.
		assertEquals("Music|mu|", titles(drag, R.id.search_hints));
		assertEquals("Muriel|Muriel|", titles(drag, R.id.search_contacts));
		assertEquals("museum.jpg|mutiny.mp3|", titles(drag, R.id.search_media));
		assertEquals("com.example.music", click(drag, R.id.search_hints, 0).getComponent().getPackageName());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.music");
		assertNull("removed after the results were built", click(drag, R.id.search_hints, 0));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertEquals("mu", click(drag, R.id.search_hints, 1).getStringExtra(SearchManager.QUERY));
		assertEquals("tel:5550101", click(drag, R.id.search_contacts, 0).getDataString());
		// Here the image row's intent is itself the chooser.
		assertEquals(Intent.ACTION_CHOOSER, click(drag, R.id.search_media, 0).getAction());
		assertEquals(Uri.fromFile(new File(song)), click(drag, R.id.search_media, 1).getData());

		launcher.onBackPressed();
		settle(workspace);
		assertEquals(View.GONE, drag.getVisibility());
		assertEquals("", ((TextView) drag.findViewById(R.id.search_text)).getText().toString());
		// Back closes the pull-down and clears the text and the result sections.
		assertEquals("", titles(drag, R.id.search_hints) + titles(drag, R.id.search_media));

		// The close gesture: an upward drag over the opened view collapses it.
		pull(workspace, 400, true);
		settle(workspace);
		// Opened again, then a 250-pixel upward drag over it collapses it.
		pull(workspace, -250, true);
		settle(workspace);
		assertEquals(View.GONE, drag.getVisibility());
	}
}
