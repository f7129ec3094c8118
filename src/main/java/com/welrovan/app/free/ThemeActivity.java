/*
 * Lists online themes that the server returns page by page, and offers a link to the screen of
 * downloaded themes. loadOnlineThemes fetches one page, parses it into ThemeInfo objects,
 * registers each with ThemeManager and posts MSG_SUCCESS or MSG_FAILURE to a ThemeHandler that
 * owns list updates. Worker threads, the handler and the scroll and refresh listeners share the
 * fields page, loading and loaded. Two preference keys hold a "latest" and a "current" data
 * version: saveLatestVersion writes the first, hasNewTheme compares the two, and every onResume
 * copies latest into current.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welrovan.app.free.data.InmobiAdHelper;
import com.welrovan.app.free.data.ThemeInfo;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.data.NativeAd;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = ThemeActivity.class.getSimpleName();
	ImageLoader imageLoader;
	LayoutInflater inflater;

	RefreshableView refreshView;
	ListView themeList;
	ThemeListAdapter adapter;
	ProgressBar loadingBar;
	ImageView errorIcon;

	private String currentThemeId;

	NativeAd ad;

	private int itemWidth;
	private int itemHeight;

	String userAgent;

	HashMap<String, ImageView> bannerMap = new HashMap<String, ImageView>();
	ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
	ArrayList<NativeAd> ads = new ArrayList<NativeAd>();

	boolean adsLoaded = false;
	boolean loaded = false;
	boolean adImpressionTracked = false;
	boolean loading = true;

	/**
	 * hasNewTheme compares these two preference keys, which updateCurrentDataVersion brings into
	 * line.
	 */
	public static String latestDataVersionKey = "latest_data_version";
	public static String currentDataVersionKey = "current_data_version";

	public static String themeIdKey = "theme_id";

	static final int MSG_SUCCESS = 1;
	static final int MSG_FAILURE = 2;

	public static void saveLatestVersion(String latestVersion)
	{
		//无论本地有无，都保存一份获取到的最新版本
		PreferenceUtils.putString(LaucherApplication
				.getInstance(), latestDataVersionKey, latestVersion);
		Log.e(TAG, "checkHasNewTheme  setLatestDataVersion  write latestVersion = " + latestVersion);
	}

	/**
	 * Returns true if either stored version is missing, and false only when both exist and are
	 * equal; for example current "3" and latest "4" give true, while "4" and "4" give false.
	 */
	public static boolean hasNewTheme()
	{
		boolean hasNew = true;
		LaucherApplication application =LaucherApplication
				.getInstance();
		//检查本地有无缓存，如没有，说明是首次使用，则当成有新版本
		String curVersion = PreferenceUtils.getString(application,
				currentDataVersionKey, null);
		if (curVersion == null)
		{
			hasNew = true;
			Log.e(TAG, "checkHasNewTheme  true  read curVersion == null");
			return hasNew;
		}

		//获取服务器端的最新版本号
		String latestVersion = PreferenceUtils.getString(application,
				latestDataVersionKey, null);
		if (null == latestVersion)
		{
			hasNew = true;
			Log.e(TAG, "checkHasNewTheme  true  read latestVersion == null");
			return hasNew;
		}

		//进行判断，如果相同，则不进行更新，否则更新
		if (latestVersion.equals(curVersion))
		{
			hasNew = false;
			Log.e(TAG, "checkHasNewTheme  false  equals");
		} else
		{
			Log.e(TAG, "checkHasNewTheme  true");
		}
		return hasNew;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_list_layout);

		Log.d("Activity", getClass().getName().toString());
		userAgent = InmobiAdHelper.getUserAgent(this);
		initViews();
	}

	private void initViews()
	{
		inflater = LayoutInflater.from(this);
		loadingBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		errorIcon = (ImageView) findViewById(R.id.img_connect_error);
		refreshView = (RefreshableView) findViewById(R.id.refreshable_view);
		themeList = (ListView) findViewById(R.id.listview_theme);
		adapter = new ThemeListAdapter(this);

		findViewById(R.id.selector_downloaded).setOnClickListener(this);

		if (null != loadingBar)
		{
			loadingBar.setVisibility(View.VISIBLE);
		}
		startLoadThread();

		int totalWidth = DisplayUtils.getScreenWidth();
		DisplayUtils.getScreenHeight();

		// Two columns share the width minus a 30 px margin; on a 720 px screen itemWidth = (720 -
		// 30) / 2 = 345, and itemHeight = 345 * 1280 / 720 = 613 after integer division.
		int margin = 30;
		itemWidth = (totalWidth - margin) / 2;

		//默认的banner图是720x1280，因此确保我们的item高度正确，宽度会拉伸
		itemHeight = itemWidth * 1280 / 720;

		themeList.setOnScrollListener(new ThemeScrollListener(this));
		refreshView.setOnRefreshListener(new ThemeRefreshListener(this), 0);

		refreshOnlineThemes(this);
	}

	public void refreshOnlineThemes(Context context)
	{
		Thread thread = new ThemeInitThread(this, context);
		thread.start();
	}

	/**
	 * This does the HTTP request and the JSON parsing in the calling thread, and only the handler
	 * touches the list.
	 */
	final void loadOnlineThemes(Context context)
	{
		// loading goes back to false only after a non-null response; a null response leaves it
		// true.
		loading = true;
		// The current page goes into the query, so page 3 requests "?page=3".
		String url = ApiUrls.getThemeListUrl() + "?page=" + page;
		String result = HttpUtil.httpGet(url);
		Log.e(TAG, "getOnlineThemes  result=" + result);
		if (result == null)
		{
			handler.sendEmptyMessage(MSG_FAILURE);
			return;
		}
		loading = false;
		ArrayList<ThemeInfo> loadedThemes = new ArrayList<ThemeInfo>();
		boolean replace;

		// The outer "data" value is parsed again as JSON, and that inner object's own "data" key
		// holds the theme array. A missing key posts a failure.
		try
		{
			JSONObject object = new JSONObject(result);
			if (object == null)
			{
				return;
			}
			if (!object.has("data"))
			{
				handler.sendEmptyMessage(MSG_FAILURE);
				return;
			}
			String data = object.getString("data");
			if (data == null)
			{
				return;
			}

			JSONObject dataObject = new JSONObject(data);
			if (dataObject == null)
			{
				return;
			}
			if (!dataObject.has("data"))
			{
				handler.sendEmptyMessage(MSG_FAILURE);
				return;
			}
			JSONArray array = dataObject.getJSONArray("data");

			if (array == null)
			{
				return;
			}
			// Page 1 replaces the list and later pages append to it, done by the handler on the UI
			// thread. page advances once every item has parsed, so a parse error partway through
			// leaves page as it was and none of that page's items in the list.
			replace = page == 1;
			// Every key read below must be present, or getString/getInt throws and the whole page
			// fails; items parsed before the failure have already been stored in ThemeManager by
			// putOnlineTheme.
			for (int i = 0; i < array.length(); i++)
			{
				ThemeInfo theme = new ThemeInfo();
				JSONObject item = (JSONObject) array.get(i);
				theme.id = item.getString("theme_id");
				theme.name = item.getString("name");
				theme.banner = item.getString("banner");
				// Both preview fields start as the banner URL.
				theme.previewUrl = theme.onlinePreview = theme.banner;
				theme.description = item.getString("describe");
				theme.themeUrl = item.getString("theme");
				theme.show = item.getString("show");
				theme.size = item.getString("size");
				theme.version = item.getString("version");
				theme.likeCount = item.getInt("like");
				theme.downloadCount = item.getInt("download");

				JSONArray breviaryArray = item.getJSONArray("breviary");
				if (breviaryArray != null)
				{
					String breviaryItem;
					theme.previews.clear();
					for (int j = 0; j < breviaryArray.length(); j++)
					{
						breviaryItem = (String) breviaryArray.get(j);
						theme.previews.add(breviaryItem);
					}
				}

				loadedThemes.add(theme);
				ThemeManager.getInstance().putOnlineTheme(theme.id, theme);
			}
			page++;
		} catch (JSONException e)
		{
			handler.sendEmptyMessage(MSG_FAILURE);
			e.printStackTrace();
			return;
		}

		loaded = true;
		// arg1 is 1 to replace the list and 0 to append, and obj carries the parsed themes; loaded
		// is set only on this success path.
		handler.obtainMessage(MSG_SUCCESS, replace ? 1 : 0, 0, loadedThemes).sendToTarget();
	}

	private void startLoadThread()
	{
		Thread thread = new Thread(new ThemeLoadTask(this));
		thread.start();
	}

	final void reload()
	{
		refreshOnlineThemes(this);
	}

	final void refreshList()
	{
		adapter.notifyDataSetChanged();
	}

	/**
	 * Receives MSG_SUCCESS and MSG_FAILURE from loadOnlineThemes, which runs off the UI thread.
	 */
	Handler handler = new ThemeHandler(this);

	/**
	 * Starts at 1; loadOnlineThemes reads it and moves it forward only after a whole page has
	 * parsed.
	 */
	int page = 1;

	ImageLoadCallback callback = new ThemeImageCallback(this);

	/**
	 * After this runs, hasNewTheme returns false until saveLatestVersion stores a value that
	 * differs; if no latest version is stored, nothing changes.
	 */
	private void updateCurrentDataVersion()
	{
		LaucherApplication application =LaucherApplication
				.getInstance();
		//获取服务器端的最新版本号
		String latestVersion = PreferenceUtils.getString(application,
				latestDataVersionKey, null);
		if (null == latestVersion)
		{
			Log.e(TAG, "checkHasNewTheme  true  read latestVersion == null");
			return;
		}

		PreferenceUtils.putString(application, currentDataVersionKey,
				latestVersion);
		//同时也要设置最新版本号
		PreferenceUtils.putString(application, latestDataVersionKey,
				latestVersion);
		Log.e(TAG, "checkHasNewTheme  updateCurrentDataVersion  write curVersion = " + latestVersion);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// If a loader exists, its listener is cleared so the loader no longer calls back into this
		// screen.
		if (imageLoader != null)
		{
			imageLoader.setListener(null);
		}
	}

	View.OnClickListener itemClickListener = new ThemeItemClickListener(this);
	View.OnClickListener adClickListener = new ThemeAdClickListener(this);

	@Override
	public void onPause()
	{
		super.onPause();
		ActivityTracker.onActivityPaused(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ActivityTracker.onActivityResumed(this);
		// The current theme id is read again before the redraw, so the rows show a theme that was
		// applied while this screen was in the background.
		currentThemeId = ThemeManager.getInstance().getCurrentThemeId();
		adapter.notifyDataSetChanged();
		updateCurrentDataVersion();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.selector_downloaded)
		{
			startActivity(new Intent(this, ThemeLocalDownloadActivity.class));
		}
	}

}
