/*
 * Desktop item whose icon is the themed wallpaper bitmap, tied to the package that WallpaperHelper
 * reports. A tap while that package is missing opens its store listing; otherwise it launches the
 * package and may apply a custom activity transition. Either way the tap locks touch through the
 * callback and records a click event, and taps are ignored while editing. As long as the package
 * is not installed, drawIcon paints a shared download mask over the icon's hit area.
 */
package com.welrovan.app.free.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.welrovan.app.free.R;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.WallpaperHelper;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.data.ThemeManager;

import java.util.Locale;

public class DownloadWidget extends DesktopItem {

	
	/**
	 * Shared by every instance and decoded once, on the first construction, from the mask_download
	 * drawable.
	 */
	private static Bitmap mask;
	
	public DownloadWidget(Context context, ItemInfo info) {
		super(context, info);
		init(context);
	}
	
	private void init(Context context) {
		maskWidth = DisplayUtils.getIconWidth();
		maskHeight = DisplayUtils.getIconHeight();
		icon = ThemeManager.getInstance().getThemedBitmap(R.drawable.app_wallpaper);
		// itemInfo keeps the same themed bitmap that this item draws.
		itemInfo.icon = icon;
		if (mask == null) {
			mask = ((BitmapDrawable)this.context.getResources().getDrawable(R.drawable.mask_download)
					).getBitmap();
		}
	}
	
	@Override
	public void onTap(int x, int y) {
		if (callback.isEditing())
			return;
		String pkgName = WallpaperHelper.getWallpaperPackage();
		if (!PreferenceUtils.isAppInstalled(context, pkgName)) {
			// The listing URL carries the package id and the default locale as hl, for example
			// en_US, and AdStatistic then rewrites it for click tracking.
			String url = "https://play.google.com/store/apps/details?id=" + pkgName 
					+ "&hl=" + Locale.getDefault().toString();
			url = AdStatistic.buildAdClickUrl(url, pkgName);

			Uri uri = Uri.parse(url);
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			it.setData(uri);
			// Android needs NEW_TASK to start an activity from a Context that is not an Activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
			callback.lockTouch(this);
			AdStatistic.recordEvent("WALLPAPER_CLICK_BEFORE_INSTALLED");
		} else {
			ItemInfo.startAppByPackage(context, pkgName);
			AdStatistic.reportInstalledClick(pkgName);

			// The transition is overridden only when both animation resources are set, and in that
			// case the context must be an Activity for the cast.
			if (enterAnim != 0 && exitAnim != 0) {
				Activity activity = (Activity) context;
				activity.overridePendingTransition(enterAnim,exitAnim);
			}
			callback.lockTouch(this);
			AdStatistic.recordEvent("WALLPAPER_CLICK");
		}
	}
	
	@Override
	public void drawIcon(Canvas canvas, Rect rect, boolean showLabel) {
		super.drawIcon(canvas, rect, showLabel);
		String pkgName = WallpaperHelper.getWallpaperPackage();
		if (!PreferenceUtils.isAppInstalled(context, pkgName)) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			int w = mask.getWidth();
			int h = mask.getHeight();
			// The whole mask bitmap is stretched onto hitRect as it stands after super.drawIcon.
			canvas.drawBitmap(mask, new Rect(0, 0, w, h), hitRect, paint);
		}
	}

}
