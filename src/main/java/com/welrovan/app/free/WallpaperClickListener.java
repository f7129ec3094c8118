/*
 * Opens WallpaperPreviewActivity for the wallpaper whose id is the tapped view's tag, recording a
 * WALLPAPER_PREVIEW statistic first.
 */
package com.welrovan.app.free;

import android.content.Intent;
import android.view.View;

import com.welrovan.app.free.utils.AdStatistic;

class WallpaperClickListener implements View.OnClickListener {
    final WallpaperActivity activity;
    WallpaperClickListener(WallpaperActivity theActivity){
    	activity = theActivity;
    }
	@Override
	public void onClick(View v) {
		// The tag must be a String or the cast throws; a view with no tag opens nothing.
		String id = (String)v.getTag();
		if (id != null){
			AdStatistic.recordEvent("WALLPAPER_PREVIEW");
			Intent intent = new Intent();
			intent.setClass(activity, WallpaperPreviewActivity.class);
			intent.putExtra(WallpaperPreviewActivity.EXTRA_PIC_ID, id);
			activity.startActivity(intent);
		}
	}
}
