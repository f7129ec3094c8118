/*
 * Previews one wallpaper whose id and URLs come from intent extras, and sets it as the system
 * wallpaper when the user taps Set. initViews asks an ImageLoader for the small image and then the
 * full one, both reported through loadCallback. onClick applies bitmap only when it is non-null
 * and bitmapLoaded is true, then records the event and closes. On KitKat and later the status bar
 * is made translucent and its height is stored.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.app.free.utils.AdStatistic;

import java.io.IOException;

public class WallpaperPreviewActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Keys of the intent extras that initViews reads for the picture id and its small and full
	 * image URLs.
	 */
	public static String EXTRA_PIC_ID = "picId";
	public static String EXTRA_SMALL_PIC_URL = "smallPicUrl";
	public static String EXTRA_PIC_URL = "picUrl";
	
	ImageView picView;
	String picUrl;
	ProgressBar progressBar;
	TextView setButton;
	Bitmap bitmap;
	boolean bitmapLoaded = false;
	private String picId;
	private String smallPicUrl;
	
	/**
	 * Created while the activity is constructed on the main thread, so it posts to the UI thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Suggests the target size before applying the bitmap. Returns false, after logging, when the
	 * wallpaper could not be set.
	 */
	private boolean applyWallpaper(Bitmap bitmap) {
		// suggestDesiredDimensions runs before setBitmap so the system sizes the wallpaper to the
		// display's wallpaper dimensions. Only IOException is caught and turned into false; any
		// other exception propagates.
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		try {
			wallpaperManager.suggestDesiredDimensions(
					com.welrovan.app.free.utils.DisplayUtils.getWallpaperWidth(),
					com.welrovan.app.free.utils.DisplayUtils.getWallpaperHeight());
			wallpaperManager.setBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void initViews() {
		progressBar = (ProgressBar) this.findViewById(R.id.loading_progressbar);
		View cancelButton = this.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		setButton = (TextView) this.findViewById(R.id.btn_set);
		setButton.setOnClickListener(this);
		picView = (ImageView) this.findViewById(R.id.pic);
		picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		Intent intent = getIntent();
		picId = intent.getStringExtra(EXTRA_PIC_ID);
		smallPicUrl = intent.getStringExtra(EXTRA_SMALL_PIC_URL);
		picUrl = intent.getStringExtra(EXTRA_PIC_URL);
		Log.e("getWallpaperUrl", "Url=>" + picUrl);
		
		if (picUrl != null) {
			if (imageLoader == null) {
				imageLoader = new ImageLoader();
			}
			// Both requests share loadCallback, and the small image is requested before the full
			// one.
			imageLoader.loadImage(smallPicUrl, loadCallback);
		}
		
		if (picUrl != null) {
			if (imageLoader == null) {
				imageLoader = new ImageLoader();
			}
			imageLoader.loadImage(picUrl, loadCallback);
		}
		// The progress bar is shown after the loads are requested, while they run.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private ImageLoader imageLoader;

	ImageLoadCallback loadCallback = new WallpaperPreviewImageCallback(this);
	/**
	 * Stays 0 below KitKat, because only onCreate's KitKat branch sets it.
	 */
	private int statusBarHeight;

	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the framework's "status_bar_height" dimension. If the resource is not found,
		// the id is 0 and the method returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			finish();
		} else if (id == R.id.btn_set) {
			// Tapping Set before the full bitmap is loaded, or when setting it fails, does nothing.
			if (bitmap != null && bitmapLoaded && applyWallpaper(bitmap)) {
				Toast.makeText(this, R.string.wallpaper_set_success,
						Toast.LENGTH_SHORT).show();

				AdStatistic.recordEvent("WALLPAPER_SET");

				// The activity closes only after a successful set. A failed set leaves the preview
				// open.
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallpaper_preview_layout);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			statusBarHeight = getStatusBarHeight();
		}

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
}
