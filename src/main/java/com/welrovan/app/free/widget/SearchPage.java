/*
 * Turns each edit of the search box into three background searches and shows what they return, one
 * section each. afterTextChanged starts AppSearchRunnable, ListSearchRunnable and
 * CombinedSearchRunnable with the trimmed query. showAppResults, showListResults and
 * showFileResults are how a result list reaches the screen, and each rebuilds one section through
 * fill. The clear button, onHide and onStop only post msgClearText to handler rather than touching
 * the views. The static helpers (matchApps, queryContacts, queryMedia, makeRow, openQuery,
 * loadBanner and the keyboard calls) are shared with SearchPageDragView.
 */
package com.welrovan.app.free.widget;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.welrovan.app.free.ActionListener;
import com.welrovan.app.free.AdSizes;
import com.welrovan.app.free.FacebookBannerAd;
import com.welrovan.app.free.R;
import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The left-most home page: a search box whose text is searched in the background for apps (by
 * title), contacts (searchList) and media files (kinds 1 and 2), each kind shown in its own section,
 * plus a row that opens the query itself as a web search. Results come back through handler.
 */
public class SearchPage extends FrameLayout implements TextWatcher, View.OnClickListener {

	/**
	 * The Context given to the constructor, kept as passed; the methods below use getContext()
	 * instead.
	 */
	Context launcher;
	/**
	 * Receives both result messages and clear requests, so a clear is handled in posting order
	 * with results already queued.
	 */
	Handler handler = new SearchResultHandler(this);
	EditText searchText;
	/**
	 * Message what codes for handler, one per result kind plus the clear request; each value must
	 * stay distinct.
	 */
	int msgFileResults = 1;
	int msgAppResults = 2;
	int msgListResults = 3;
	int msgClearText = 4;

	private View clearButton;
	private LinearLayout appSection;
	private LinearLayout contactSection;
	private LinearLayout mediaSection;
	private ViewGroup adLayout;
	/**
	 * Kept for fill, which inflates one search_row per result.
	 */
	private final LayoutInflater inflater;

	public SearchPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		launcher = context;
		inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's views become children of this FrameLayout and the
		// findViewById calls below find them.
		inflater.inflate(R.layout.search_page, this, true);
		searchText = (EditText) findViewById(R.id.search_text);
		clearButton = findViewById(R.id.search_clear);
		appSection = (LinearLayout) findViewById(R.id.search_apps);
		contactSection = (LinearLayout) findViewById(R.id.search_contacts);
		mediaSection = (LinearLayout) findViewById(R.id.search_media);
		adLayout = (ViewGroup) findViewById(R.id.search_ad);
		// Both listeners are this page, so typing ends in afterTextChanged and the clear button in
		// onClick.
		searchText.addTextChangedListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Posted rather than done inline, so the clear is handled after any result messages
		// already in the queue.
		handler.sendEmptyMessage(msgClearText);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * An empty query clears every section; otherwise the three searches run on their own threads.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed, so a query of only spaces counts as empty and clears the sections.
		String query = s.toString().trim();
		// Visibility uses the untrimmed length: text of only spaces still shows the clear button
		// while the sections are emptied.
		clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
		if (query.length() == 0) {
			// Passing null makes fill empty each section without adding rows.
			showAppResults(null);
			showListResults(null);
			showFileResults(null);
			return;
		}
		// Each non-blank edit starts three new threads, one per section, each given this edit's
		// query.
		new Thread(new AppSearchRunnable(this, query)).start();
		new Thread(new ListSearchRunnable(this, query)).start();
		new Thread(new CombinedSearchRunnable(this, query)).start();
	}

	/**
	 * Package-private hook for the app search; the match itself is the static matchApps, shared
	 * with SearchPageDragView.
	 */
	ArrayList searchApps(String query) {
		return matchApps(query);
	}

	/**
	 * Contacts whose name contains the query: phone rows (type 0, called on click) and website rows
	 * (type 1, opened), then one SearchItem row that searches the web for the query.
	 */
	ArrayList searchList(String query) {
		ArrayList list = new ArrayList();
		// A null cursor (provider missing or query refused) adds no contact rows, but the web row
		// below is still appended.
		Cursor cursor = queryContacts(getContext(), query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactSearchItem item = new ContactSearchItem(this);
				item.name = cursor.getString(0);
				item.number = cursor.getString(1);
				// The query admits only phone and website rows, so anything not a website row is a
				// phone row: mimetype Website gives 1, Phone gives 0.
				item.type = ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(cursor.getString(2)) ? 1 : 0;
				list.add(item);
			}
			cursor.close();
		}
		// Always last and always present, so a non-blank query yields at least this row even with
		// no contacts.
		SearchItem web = new SearchItem(this);
		web.label = getContext().getString(R.string.search_web);
		web.value = query;
		list.add(web);
		return list;
	}

	/**
	 * kind goes straight to queryMedia as the MEDIA_TYPE value, and each item keeps it.
	 */
	ArrayList searchFiles(Context context, int kind, String query) {
		ArrayList list = new ArrayList();
		Cursor cursor = queryMedia(context, kind, query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SearchFileItem item = new SearchFileItem(this);
				item.kind = kind;
				item.title = cursor.getString(0);
				item.path = cursor.getString(1);
				item.subtitle = item.path;
				item.mimeType = cursor.getString(2);
				list.add(item);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * fill is private and called only from these three, so each show method rebuilds exactly one
	 * section and null empties it.
	 */
	void showAppResults(ArrayList list) {
		fill(appSection, list);
	}

	void showListResults(ArrayList list) {
		fill(contactSection, list);
	}

	void showFileResults(ArrayList list) {
		fill(mediaSection, list);
	}

	/**
	 * One row per item, tagged with the item and given the listener of its kind. Results that
	 * arrive after the text was cleared are dropped.
	 */
	private void fill(LinearLayout section, ArrayList list) {
		// Old rows go first, so each call replaces the section rather than adding to it.
		section.removeAllViews();
		// Re-reads the box at fill time: a list that arrives after the box was blanked leaves the
		// section empty.
		if (list == null || searchText.getText().toString().trim().length() == 0) {
			return;
		}
		// The instanceof order picks the row form: apps get their icon and no subtitle, contacts
		// show name over number, files show title over path, and anything else must be a
		// SearchItem or the cast fails.
		for (Object item : list) {
			View row;
			if (item instanceof ItemInfo) {
				row = makeRow(inflater, section, ((ItemInfo) item).icon, ((ItemInfo) item).title, null);
				row.setOnClickListener(new AppItemClickListener(this));
			} else if (item instanceof ContactSearchItem) {
				row = makeRow(inflater, section, null, ((ContactSearchItem) item).name, ((ContactSearchItem) item).number);
				row.setOnClickListener(new ContactItemClickListener(this));
			} else if (item instanceof SearchFileItem) {
				row = makeRow(inflater, section, null, ((SearchFileItem) item).title, ((SearchFileItem) item).subtitle);
				row.setOnClickListener(new MediaItemClickListener(this));
			} else {
				// For the web row the query (value) is the title and the label sits beneath it.
				row = makeRow(inflater, section, null, ((SearchItem) item).value, ((SearchItem) item).label);
				row.setOnClickListener(new SearchItemClickListener(this));
			}
			// The listeners are built with only the page, so the tag is what links a clicked row
			// back to its item.
			row.setTag(item);
			section.addView(row);
		}
	}

	void openResult(String text) {
		openQuery(getContext(), text);
	}

	public void onShow() {
		// Focus comes before showSoftInput, which acts on the focused view.
		searchText.requestFocus();
		showKeyboard(searchText);
		// Called on every show; the static loadBanner returns early when a banner is already
		// there.
		loadBanner();
	}

	public void onHide() {
		// Hides the keyboard before giving up focus, then posts the same clear request as the
		// clear button.
		hideKeyboard(searchText);
		searchText.clearFocus();
		handler.sendEmptyMessage(msgClearText);
	}

	/**
	 * The page is transparent over WorkSpace's blurred wallpaper layer, which WorkSpace has just
	 * rebuilt, so only a redraw is needed.
	 */
	public void onWallpaperChanged() {
		invalidate();
	}

	public void onStop() {
		hideKeyboard(searchText);
		handler.sendEmptyMessage(msgClearText);
	}

	public void hide() {
		hideKeyboard(searchText);
		// A null token removes every pending message and callback, so queued results and clears
		// are dropped, not applied later.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Loads the banner once through the ad source of pref "AdSource". A banner clicked today (pref
	 * ad_banner_last_click_time, written by the banner listener) stays hidden for the rest of the day.
	 */
	private void loadBanner() {
		loadBanner(getContext(), adLayout, new SearchBannerAdListener(this), new SearchTaskListener(this));
	}

	static void loadBanner(Context context, ViewGroup adLayout, AdListener admobListener,
			ActionListener taskListener) {
		// Day key in yyyy-MM-dd form; comparing it with the stored click day makes the hide last
		// until the local date changes.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (today.equals(PreferenceUtils.getString(context, "ad_banner_last_click_time", ""))) {
			// Also removes a banner that was loaded earlier the same day.
			adLayout.removeAllViews();
			return;
		}
		// One banner per layout: a second show keeps the loaded one instead of requesting a new
		// ad.
		if (adLayout.getChildCount() > 0) {
			return;
		}
		String adSource = PreferenceUtils.getString(context, "AdSource", ApiUrls.DEFAULT_AD_SOURCE);
		// Exact, case-sensitive match; any other stored value takes the FacebookBannerAd branch.
		if (adSource.equals("Admob")) {
			AdView adView = new AdView(context);
			adView.setAdSize(AdSize.e);
			adView.setAdUnitId(context.getString(R.string.admob_search_banner_id));
			adView.setAdListener(admobListener);
			adLayout.addView(adView);
			adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
		} else {
			FacebookBannerAd adView = new FacebookBannerAd(context,
					context.getString(R.string.facebook_search_id), AdSizes.BANNER_HEIGHT_90);
			// Each branch takes its own listener type: AdListener for AdView, ActionListener for
			// FacebookBannerAd.
			adView.setAdListener(taskListener);
			adLayout.addView(adView);
			adView.load();
		}
	}

	/**
	 * Apps and built-in items whose title contains the query, ignoring case.
	 */
	static ArrayList matchApps(String query) {
		ArrayList list = new ArrayList();
		// Lower-cased once, and each title is lower-cased as it is compared, so the match ignores
		// case. Example: query "Ma" becomes "ma" and matches the titles "Maps" and "Gmail".
		String key = query.toLowerCase();
		// Copying into a new list keeps addAll from changing the list AppDataManager returns;
		// built-in items come after the installed apps.
		ArrayList apps = new ArrayList(AppDataManager.getInstance().getAllApps());
		apps.addAll(AppDataManager.getInstance().getBuiltInItems());
		for (Object app : apps) {
			ItemInfo info = (ItemInfo) app;
			// Items with no title never match.
			if (info.title != null && info.title.toLowerCase().contains(key)) {
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Columns: name, number or address, mimetype. Phone and website rows whose name contains the
	 * query.
	 */
	static Cursor queryContacts(Context context, String query) {
		try {
			// The query is bound as a selection argument, so quotes in it do not break the SQL; %
			// and _ typed by the user still act as LIKE wildcards. Rows come sorted by display
			// name.
			return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1,
							ContactsContract.Data.MIMETYPE },
					ContactsContract.Data.DISPLAY_NAME + " LIKE ? AND " + ContactsContract.Data.MIMETYPE + " IN (?,?)",
					new String[] { "%" + query + "%", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE },
					ContactsContract.Data.DISPLAY_NAME);
		} catch (RuntimeException e) {
			// No contacts provider, or no READ_CONTACTS permission: no contact results.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Columns: display name, path, MIME type. The kind is the MediaStore media type (1 images, 2
	 * audio).
	 */
	static Cursor queryMedia(Context context, int kind, String query) {
		try {
			// Searches the external volume; kind is bound as text for MEDIA_TYPE and the name test
			// is the same %query% LIKE as for contacts, sorted by display name.
			return context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					new String[] { MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA,
							MediaStore.Files.FileColumns.MIME_TYPE },
					MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?",
					new String[] { String.valueOf(kind), "%" + query + "%" },
					MediaStore.Files.FileColumns.DISPLAY_NAME);
		} catch (RuntimeException e) {
			// No media provider, or no storage permission: no media results.
			e.printStackTrace();
			return null;
		}
	}

	static View makeRow(LayoutInflater inflater, ViewGroup parent, Bitmap icon, String title, String subtitle) {
		// Inflated with the parent for its layout params but not attached; fill adds it after
		// tagging.
		View row = inflater.inflate(R.layout.search_row, parent, false);
		// Icon and subtitle views are touched only when a value is given; otherwise they stay as
		// the layout defines them.
		if (icon != null) {
			ImageView iconView = (ImageView) row.findViewById(R.id.search_row_icon);
			iconView.setImageBitmap(icon);
			iconView.setVisibility(View.VISIBLE);
		}
		((TextView) row.findViewById(R.id.search_row_title)).setText(title);
		if (subtitle != null) {
			TextView subtitleView = (TextView) row.findViewById(R.id.search_row_subtitle);
			subtitleView.setText(subtitle);
			subtitleView.setVisibility(View.VISIBLE);
		}
		return row;
	}

	/**
	 * Opens a web address in the browser; any other text as a web search.
	 */
	static void openQuery(Context context, String text) {
		Intent intent;
		if (Patterns.WEB_URL.matcher(text).matches()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text.contains("://") ? text : "http://" + text));
		} else {
			intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, text);
		}
		// The context may not be an Activity, and starting an activity from a non-Activity context
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
		}
	}

	static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
