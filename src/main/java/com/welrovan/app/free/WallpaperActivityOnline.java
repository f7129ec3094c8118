/*
 * Shows online wallpaper categories in a list, fetching them page by page on a background thread
 * and handing each parsed page to a UI-thread handler. initViews starts the first load, and reload
 * and loadInBackground start later ones; each runs a WallpaperOnlineLoadThread that calls
 * loadWallpapers. loadWallpapers fetches an ad once, requests "?page=N", turns each entry into a
 * WallpaperCategory and posts MSG_SUCCESS with the list, or posts MSG_ERROR. The page counter and
 * the loadPending and dataLoaded flags are written on the load thread.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welrovan.app.free.data.InmobiAdHelper;
import com.welrovan.app.free.data.NativeAd;
import com.welrovan.app.free.data.WallpaperCategory;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperActivityOnline extends Activity implements
		View.OnClickListener {
	RefreshableView refreshView;

	String userAgent;

	WallpaperOnlineAdapter adapter;

	NativeAd ad;

	static final int MSG_SUCCESS = 4;
	static final int MSG_ERROR = 5;

	ImageLoader imageLoader;
	int page = 1;
	ProgressBar progressBar;
	ListView listView;
	ImageView errorImage;
	HashMap cache = new HashMap<>();
	ArrayList wallpapers = new ArrayList();
	private boolean loading = false;
	/**
	 * Set only after a whole page has parsed, just before MSG_SUCCESS is posted.
	 */
	boolean dataLoaded = false;
	/**
	 * Starts true and is set true again at the start of each load. It turns false once a response
	 * arrives, so it stays true after a failed request.
	 */
	boolean loadPending = true;
	boolean adImpressionTracked = false;

	/**
	 * Every fetched ad is added here, and the shown ad is picked from this list.
	 */
	ArrayList ads = new ArrayList();

	private void initViews() {

		progressBar = (ProgressBar) this.findViewById(R.id.loading_progressbar);
		refreshView = (RefreshableView) findViewById(R.id.refreshable_view);
		errorImage = (ImageView) findViewById(R.id.img_connect_error);
		listView = (ListView) this.findViewById(R.id.wallpaper_listview);
		adapter = new WallpaperOnlineAdapter(this);
		View backButton = this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		this.findViewById(R.id.title_bar);
		View otherButton = this.findViewById(R.id.other_wallpaper);
		// Gives the button the id that onClick tests for to open the wallpaper chooser.
		otherButton.setId(10101);
		otherButton.setOnClickListener(this);

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}

		listView.setOnScrollListener(new WallpaperOnlineScrollListener(this));
		refreshView.setOnRefreshListener(new WallpaperOnlineRetryListener(this), 0);
		// The first page loads as soon as the views are wired. The handler field is already set by
		// then, because field initializers run before onCreate.
		loadInBackground(this);
	}

	final void reload() {
		loadInBackground(this);
	}

	/**
	 * Runs on the load thread and does network I/O. Because it is synchronized on the activity,
	 * overlapping loads run one after another, and the second asks for the page after the one the
	 * first fetched.
	 */
	final synchronized void loadWallpapers(final Context context) {
		loadPending = true;
		// The ad row's ad is fetched once, as the theme list does, and one of them picked.
		if (ad == null) {
			ArrayList fetched = InmobiAdHelper.fetchAds(userAgent, "YOUR_PLACEMENT_ID", getPackageName(), 10);
			if (fetched != null && fetched.size() > 0) {
				ads.addAll(fetched);
				// Picks one ad at random from everything fetched. Example: with 10 ads in the
				// list, nextInt(10) yields an index from 0 to 9.
				ad = (NativeAd) ads.get(new java.util.Random().nextInt(ads.size()));
				InmobiAdHelper.trackEventUrl(userAgent, ad, 120);
			}
		}
		String url = com.welrovan.app.free.utils.ApiUrls.getWallpaperCategoryUrl() + "?page=" + page;
		String response = com.welrovan.app.free.utils.HttpUtil.httpGet(url);

		// A null response means the request failed. page is not advanced and loadPending stays
		// true.
		if (response == null) {
			handler.sendEmptyMessage(MSG_ERROR);
		} else {
			loadPending = false;
			Log.e("getInternalWallpaperInfos", "+++++++++" + response);
			String data;
			ArrayList loaded = new ArrayList();
			boolean replace;
			try {
				// The body is an object whose "data" field is read as text and parsed again, and
				// that inner object holds the "data" array of entries. getString also returns a
				// nested object as its JSON text, so both forms parse.
				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject == null) {
					return;
				}

				if (!jsonObject.has("data")) {
					handler.sendEmptyMessage(MSG_ERROR);
					return;
				}
				data = jsonObject.getString("data");
				if (data == null) {
					return;
				}
				JSONObject dataJson = new JSONObject(data);
				if (dataJson == null) {
					return;
				}
				if (!dataJson.has("data")) {
					handler.sendEmptyMessage(MSG_ERROR);
					return;
				}
				JSONArray imageJson = dataJson.getJSONArray("data");
				if (imageJson == null) {
					return;
				}
				// Page 1 replaces the list and later pages append, done by the handler on the UI
				// thread. Example: a refresh with page 1 replaces, and sets page to 2, so the next
				// scroll load fetches "?page=2".
				replace = page == 1;

				// A missing key in any entry throws, which sends MSG_ERROR. None of the page reaches
				// wallpapers, and page stays, so a retry asks for it again.
				for (int i = 0; i < imageJson.length(); i++) {
					WallpaperCategory category = new WallpaperCategory();
					JSONObject jo = (JSONObject) imageJson.get(i);
					category.id = jo.getString("category_id");
					category.thumbnailUrl = jo.getString("picture");
					category.amount = jo.getString("amount");
					category.name = jo.getString("category_name_en");
					loaded.add(category);
				}
				page++;
			} catch (JSONException e) {
				handler.sendEmptyMessage(MSG_ERROR);
				e.printStackTrace();
				return;
			}

			dataLoaded = true;
			// arg1 carries the replace flag (1 for page 1) and obj carries the new entries. The
			// handler applies them on the UI thread.
			handler.obtainMessage(MSG_SUCCESS, replace ? 1 : 0, 0, loaded).sendToTarget();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// view id of the entry that opens the system wallpaper chooser
		if (id == 10101) {
			AdStatistic.recordEvent("WALLPAPER_OTHER_CLICK");
			Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
			Intent chooser = new Intent(Intent.ACTION_CHOOSER);
			chooser.putExtra(Intent.EXTRA_INTENT, intent);
			chooser.putExtra(Intent.EXTRA_TITLE,
					getString(R.string.choose_wallpaper));
			startActivity(chooser);
		} else if (id == R.id.back_btn) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallpaper_seting_online_layout);

		Log.d("Activity", this.getClass().getName().toString());

		userAgent = InmobiAdHelper.getUserAgent(this);

		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (imageLoader != null) {
			imageLoader.setListener(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onActivityResumed(this);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onActivityPaused(this);
	}

	private Handler handler = new WallpaperOnlineHandler(this);

	View.OnClickListener itemClickListener = new WallpaperOnlineItemClickListener(this);

	ImageLoadCallback loadCallback = new WallpaperOnlineImageCallback(this);

	public void loadInBackground(Context context) {
		WallpaperOnlineLoadThread thread = new WallpaperOnlineLoadThread(this,
				context);
		thread.start();
	}

	View.OnClickListener adClickListener = new AdBannerClickListener(this);
}
