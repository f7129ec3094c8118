/*
 * Lists the wallpapers of one category, whose id and title come from the launching intent. Pages
 * load on a background thread (WallpaperFallLoadThread calling loadWallpapers) and reach the UI
 * through WallpaperFallHandler as MSG_SUCCESS, MSG_EMPTY or MSG_ERROR. Each successful page
 * advances the page counter, and page 1 replaces the list while later pages append. The raw
 * response of each parsed page is also passed to WallpaperInfoStore.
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
import android.widget.TextView;

import com.welrovan.app.free.data.WallpaperInfoStore;
import com.welrovan.app.free.data.WallpaperItem;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperFallActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Keys of the intent extras that initViews reads. A caller must supply the category id and
	 * name under these keys.
	 */
	public static String EXTRA_CAT_ID = "catId";
	protected static String EXTRA_CAT_NAME = "catName";
	private TextView titleView;
	RefreshableView refreshView;
	private ListView listView;
	WallpaperFallAdapter adapter;
	ProgressBar progressBar;
	ImageView errorImage;
	ImageLoader imageLoader;
	private String categoryId;

	static final int MSG_SUCCESS = 4;
	static final int MSG_EMPTY = 8;
	static final int MSG_ERROR = 10;

	int page = 1;

	HashMap cache = new HashMap<>();

	ArrayList items = new ArrayList();

	private void initViews() {
		Intent intent = this.getIntent();
		// If the extra is absent, categoryId is null and the request URL carries
		// "category_id=null".
		categoryId = intent.getStringExtra(EXTRA_CAT_ID);

		progressBar = (ProgressBar) this.findViewById(R.id.loading_progressbar);
		errorImage = (ImageView) findViewById(R.id.img_connect_error);
		titleView = (TextView) this.findViewById(R.id.wallpaper_cat_title);
		// String concatenation turns a missing name into the text "null" rather than throwing.
		titleView.setText("" + intent.getStringExtra(EXTRA_CAT_NAME));
		refreshView = (RefreshableView) findViewById(R.id.refreshable_view);
		listView = (ListView) this.findViewById(R.id.wallpaper_fall_listview);
		adapter = new WallpaperFallAdapter(this);
		listView.setAdapter(adapter);
		View backButton = this.findViewById(R.id.icon_back);
		backButton.setOnClickListener(this);
		View otherButton = this.findViewById(R.id.other_wallpaper);
		// Gives the button the id that onClick tests for to open the wallpaper chooser.
		otherButton.setId(10101);
		otherButton.setOnClickListener(this);

		listView.setOnScrollListener(new WallpaperFallScrollListener(this));
		refreshView.setOnRefreshListener(new WallpaperFallRetryListener(this), 0);

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// The first page loads as soon as the views are wired. The scroll and refresh listeners
		// ask for later loads.
		reload();
	}

	final void reload() {
		loadInBackground(this);
	}

	/**
	 * Synchronized on the activity, so loads run one at a time and each reads and advances page
	 * without overlap.
	 */
	final synchronized void loadWallpapers(Context context) {
		String url = com.welrovan.app.free.utils.ApiUrls.getCategoryWallpaperUrl() + "?category_id="
				+ categoryId;
		// Example: with category "7" and page 2, the query ends in "?category_id=7&page=2".
		String response = com.welrovan.app.free.utils.HttpUtil.httpGet(url
				+ "&page=" + page);

		if (response == null) {
			handler.sendEmptyMessage(MSG_ERROR);
		} else {
			Log.e("getInternalWallpaperInfos", "+++++++++" + response);
			String data;
			ArrayList loaded = new ArrayList();
			boolean replace;
			try {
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

				// An empty array posts MSG_EMPTY and leaves page unchanged. The next load asks for
				// the same page again.
				if (imageJson == null || imageJson.length() < 1) {
					handler.sendEmptyMessage(MSG_EMPTY);
					return;
				}
				// Page 1 replaces the list and later pages append to it, done by the handler on the
				// UI thread.
				replace = page == 1;

				// Any entry missing "imageid", "url" or "url_small" throws, giving MSG_ERROR. None
				// of the page reaches items, and page stays, so a retry asks for it again.
				for (int i = 0; i < imageJson.length(); i++) {
					WallpaperItem wi = new WallpaperItem();
					JSONObject jo = (JSONObject) imageJson.get(i);
					wi.id = jo.getString("imageid");
					wi.picUrl = jo.getString("url");
					wi.smallPicUrl = jo.getString("url_small");
					loaded.add(wi);
				}
				page++;
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_ERROR);
				return;
			}
			// Runs only after every entry of the page has parsed, so a failed page is never
			// stored.
			WallpaperInfoStore.getInstance().saveInfo(response);
			// arg1 is 1 when page 1 should replace the list, and 0 when the page appends. obj
			// holds the parsed items.
			handler.obtainMessage(MSG_SUCCESS, replace ? 1 : 0, 0, loaded).sendToTarget();
		}
	}

	public void loadInBackground(Context context) {
		WallpaperFallLoadThread thread = new WallpaperFallLoadThread(this,
				context);
		thread.start();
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
		} else if (id == R.id.icon_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallpaperfall);
		Log.d("Activity", this.getClass().getName().toString());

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
	public void onPause() {
		super.onPause();
		ActivityTracker.onActivityPaused(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		ActivityTracker.onActivityResumed(this);
	}

	private Handler handler = new WallpaperFallHandler(this);

	ImageLoadCallback loadCallback = new WallpaperFallImageCallback(this);

	View.OnClickListener clickListener = new WallpaperFallItemClickListener(this);
}
