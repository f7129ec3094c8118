/*
 * Shows one online theme, found in ThemeManager by the id in the launching Intent, and lets the
 * user download, update, apply or like it. Downloads and server reports run on worker threads,
 * which post MSG_ codes to a ThemeDetailHandler on the main thread. updateButtonState sets the
 * download button's label and enabled state from the current theme id, the downloading flag,
 * whether a local copy exists, and currentVersion, the version in the stored record. The liked
 * state persists as a boolean preference under the theme id followed by "|like".
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.app.free.data.ThemeInfo;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeDetailActivity extends Activity implements View.OnClickListener
{
	private String TAG = ThemeDetailActivity.class.getSimpleName();
	private String themeFilePath;
	boolean downloading;
	private TextView downloadButton;
	private LinearLayout gallery;

	com.welrovan.app.free.data.ThemeInfo theme;
	ImageView likeButton;
	/**
	 * Set to false when a like request starts, so onClick ignores further taps on the heart.
	 */
	boolean canLike = true;
	ImageLoader loader;

	/**
	 * Holds the version of the stored record, or null when there is none; a value that differs
	 * from theme.version makes the button offer an update.
	 */
	private String currentVersion;

	static final int MSG_DOWNLOADED = 1;
	static final int MSG_ERROR = 2;
	static final int MSG_LIKED = 3;
	static final int MSG_DOWNLOAD_FAILED = 5;

	private Handler handler = new ThemeDetailHandler(this);

	public void startDownload()
	{
		downloading = true;
		Thread thread = new ThemeDetailLoadThread(this);
		thread.start();
	}

	/**
	 * Builds the action URL, for example id "42" with like gives "?theme_id=42&type=like". A
	 * response counts as success only when the outer "data" string parses to an object with its
	 * own "data" key, and only a like then posts MSG_LIKED; a download report posts nothing.
	 */
	final void requestLikeOrDownload(Context context, String themeId, boolean like)
	{
		String url = ApiUrls.getThemeActionUrl() + "?theme_id=" + themeId;
		if (like)
		{
			url += "&type=like";
		} else
		{
			url += "&type=download";
		}

		String result = HttpUtil.httpGet(url);
		Log.e(TAG, "getOnlineThemes  result=" + result);
		if (result == null)
			return;

		try
		{
			JSONObject object = new JSONObject(result);
			if (object == null)
			{
				return;
			}
			if (!object.has("data"))
			{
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
				return;
			}
			if (like)
			{
				handler.sendEmptyMessage(MSG_LIKED);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Passes the theme id and the like flag to the worker thread.
	 */
	private void startRequest(String themeId, boolean like)
	{
		Thread thread = new ThemeDetailDownloadThread(this, themeId, like);
		thread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_detail_layout);

		Log.d("Activity", getClass().getName().toString());
		loadThemeFromIntent();
		bindViews();
	}

	private void loadThemeFromIntent()
	{
		String themeId = getIntent().getStringExtra(ThemeActivity.themeIdKey);

		if (themeId != null)
		{
			theme = com.welrovan.app.free.data.ThemeManager.getInstance().getOnlineTheme(themeId);
		}

		// finish only schedules the close: onCreate still runs, and bindViews returns early
		// because theme is null.
		if (theme == null)
		{
			finish();
		}

		ThemeInfo record = ThemeManager.getInstance().getThemeRecord(themeId);
		if (record != null)
		{
			this.currentVersion = record.version;
		}
	}

	private void bindViews()
	{
		if (theme == null)
		{
			return;
		}

		gallery = (LinearLayout) findViewById(R.id.gallery);
		downloadButton = (TextView) findViewById(R.id.download_btn);
		downloadButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(theme.name);
		((TextView) findViewById(R.id.description)).setText(theme.description);

		TextView theme_size = (TextView) findViewById(R.id.theme_size);
		theme_size.setText("" + theme.size);

		TextView theme_download_num = (TextView) findViewById(R.id.theme_download_num);
		ThemeInfo record = ThemeManager.getInstance().getThemeRecord(theme.id);
		if (null != record)
		{
			theme_download_num.setText("" + record.downloadCount);
		} else
		{
			theme_download_num.setText("");
		}

		likeButton = (ImageView) findViewById(R.id.btn_theme_like);
		likeButton.setOnClickListener(this);

		// The key is the id plus "|like", for example "42|like"; an absent key reads as false and
		// shows heart_blue, while true shows heart_blue_2.
		if (!PreferenceUtils.getBoolean(ThemeDetailActivity.this,
				theme.id + "|like", false))
		{
			likeButton.setImageResource(R.drawable.heart_blue);
		} else
		{
			likeButton.setImageResource(R.drawable.heart_blue_2);
		}
		// Runs ThemeDetailLoadTask on the main thread 500 ms later.
		handler.postDelayed(new ThemeDetailLoadTask(ThemeDetailActivity.this), 500);
	}

	final void refreshTheme()
	{
		theme = com.welrovan.app.free.data.ThemeManager.getInstance().getOnlineTheme(theme.id);

		((TextView) findViewById(R.id.title)).setText(theme.name);
		((TextView) findViewById(R.id.description)).setText(theme.description);
	}

	final void refreshGallery()
	{
		// Previews keep a 720:1280 ratio based on the gallery's current height, so a 640 px
		// gallery gives 360 px wide images; before layout the height reads 0.
		int width = gallery.getHeight() * 720 / 1280;
		int height = gallery.getHeight();
		gallery.removeAllViews();

		ArrayList<String> items = theme.localPreviews;
		boolean online;
		// Local previews win; the online URLs are used only when the local list is null or empty.
		if (items == null || items.size() == 0)
		{
			online = true;
			items = theme.previews;
		} else
		{
			online = false;
		}

		for (int i = 0; i < items.size(); i++)
		{
			String item = items.get(i);
			ImageView imageView = new ImageView(ThemeDetailActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					height);
			params.leftMargin = 5;
			params.rightMargin = 5;
			gallery.addView(imageView, params);
			imageView.setBackgroundColor(Color.WHITE);
			imageView.setImageResource(R.drawable.loading_img);
			if (online)
			{
				if (item != null)
				{
					// The loader is created on the first online preview and reused for later ones.
					if (loader == null)
					{
						loader = new ImageLoader();
					}
					loader.loadImage(item,
							new ThemeDetailImageCallback(this, imageView));
				}
			} else
			{
				imageView.setImageURI(Uri.parse(item));
			}
		}
	}

	/**
	 * The checks run in this order: the theme in use (update if the version differs, otherwise a
	 * disabled "Using"), then downloading (disabled), then no local copy (download-and-use with
	 * the size), then a local copy (update or use). For example, the current theme with record
	 * "1.0" and online "1.1" shows an enabled update.
	 */
	void updateButtonState()
	{
		String currentId = ThemeManager.getInstance().getCurrentThemeId();
		if (theme.id.equals(currentId))
		{
			/* It is in using */
			if (currentVersion != null && !currentVersion.equals(theme.version))
			{
				/* There is a newer version */
				String text = getResources().getString(R.string.theme_btn_update);
				downloadButton.setText(text);
				downloadButton.setEnabled(true);
			} else
			{
				/* It is in using */
				String text = getResources().getString(R.string.theme_btn_Using);
				downloadButton.setText(text);
				downloadButton.setEnabled(false);
			}
		} else if (downloading)
		{
			/* It is under downloading */
			String text = getResources().getString(R.string.theme_btn_downloading);
			downloadButton.setText(text);
			downloadButton.setEnabled(false);
		} else if (ThemeManager.getInstance().getLocalTheme(theme.id) == null)
		{
			/* We don't have it currently */
			String text = getResources().getString(R.string.theme_btn_download_and_use);
			String sizeText = "(" + theme.size + ")";
			downloadButton.setText(text + sizeText);
			downloadButton.setEnabled(true);
		} else
		{
			/* We have it, but it is not using */
			if (currentVersion != null && !currentVersion.equals(theme.version))
			{
				/* There is a newer version */
				String text = getResources().getString(R.string.theme_btn_update);
				downloadButton.setText(text);
				downloadButton.setEnabled(true);
			} else
			{
				String text = getResources().getString(R.string.theme_btn_use);
				downloadButton.setText(text);
				downloadButton.setEnabled(true);
			}
		}
	}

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
		updateButtonState();
	}

	final void downloadTheme()
	{
		// The file name comes from the theme id, placed inside the temp directory, where the
		// downloaded-themes screen and the 3D-touch menu open it.
		String themeDirectory = String.valueOf(StoragePaths.getTempDir());
		// For temp dir "/x/tmp" and id "42" the path is "/x/tmp/42.theme"; an id whose path
		// resolves outside that directory posts MSG_ERROR and nothing is downloaded.
		themeFilePath = themeDirectory + File.separator + theme.id + ".theme";
		if (!isInsideDirectory(themeDirectory, themeFilePath))
		{
			handler.sendEmptyMessage(MSG_ERROR);
			return;
		}
		int result = HttpUtil.downloadFile(theme.themeUrl, themeFilePath);
		// The handler clears the downloading flag on the main thread, so a refresh before it runs
		// still shows the downloading label.
		if (result == 0)
		{
			handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
		} else
		{
			// Report the download to the server before notifying the UI
			startRequest(theme.id, false);
			handler.sendEmptyMessage(MSG_DOWNLOADED);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The separator is added so that "/a/tmp2/f"
	 * doesn't pass as being inside "/a/tmp". An IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String directory, String path)
	{
		try
		{
			String base = new File(directory).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e)
		{
			return false;
		}
	}

	final void installTheme()
	{
		// themeFilePath is set only by downloadTheme, so this must come after a download.
		com.welrovan.app.free.data.ThemeManager.getInstance().addTheme(themeFilePath, theme.id);
		// The stored record now holds the installed version, so no update is offered for it.
		ThemeInfo installed = ThemeManager.getInstance().getThemeRecord(theme.id);
		if (installed != null)
		{
			currentVersion = installed.version;
		}
		updateButtonState();
	}

	final void applyTheme()
	{
		boolean ok = com.welrovan.app.free.data.ThemeManager.getInstance().applyTheme(this, theme.id);
		if (ok)
		{
			Toast.makeText(this, R.string.set_theme_success, 2000).show();
			AdStatistic.recordEvent("THEME_USE");
		} else
		{
			Toast.makeText(this, R.string.set_theme_failed, 2000).show();
		}
		updateButtonState();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (loader != null)
		{
			loader.setListener(null);
		}
	}

	private void onDownloadButtonClick()
	{
		// The update branch is checked first and copies the stored record's themeUrl into theme
		// before downloading; otherwise a local copy is applied and a missing one is downloaded.
		if (currentVersion != null && !currentVersion.equals(theme.version))
		{
			/* There is a newer version */
			ThemeInfo t = com.welrovan.app.free.data.ThemeManager.getInstance().getThemeRecord(theme.id);
			theme.themeUrl = t.themeUrl;
			startDownload();
		} else if (com.welrovan.app.free.data.ThemeManager.getInstance().getLocalTheme(theme.id) != null)
		{
			/* We have it, change to it */
			applyTheme();
		} else
		{
			/* We don't have it currently */
			//1、下载
			startDownload();
		}
		// After startDownload, downloading is true, so this refresh shows the downloading label
		// unless the theme is the one in use.
		updateButtonState();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.download_btn)
		{
			onDownloadButtonClick();
		} else if (id == R.id.back_btn)
		{
			finish();
		} else if (id == R.id.btn_theme_like && canLike)
		{
			//1、增加否已经点过赞
			if (!PreferenceUtils.getBoolean(ThemeDetailActivity.this,
					theme.id + "|like", false))
			{
				canLike = false;
				startRequest(theme.id, true);
			} else
			{
				Toast.makeText(this, R.string.like_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
