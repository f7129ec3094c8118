/*
 * Opens WallpaperFallActivity for a tapped category row and records a WALLPAPER_LIST statistic.
 * The category id and name come from the holder in the row's tag.
 */
package com.welrovan.app.free;

import android.content.Intent;
import android.view.View;

import com.welrovan.app.free.utils.AdStatistic;

class WallpaperOnlineItemClickListener implements View.OnClickListener {
    final WallpaperActivityOnline activity;
    WallpaperOnlineItemClickListener(WallpaperActivityOnline theActivity){
    	activity = theActivity;
    }
	@Override
	public void onClick(View v) {
		// Only category rows carry this holder as their tag; ad rows use a separate listener. A
		// missing holder or id opens nothing.
		WallpaperOnlineViewHolder holder = (WallpaperOnlineViewHolder) v
				.getTag();
		if (holder != null) {
			String id = holder.wallpaper.id;
			if (id != null) {
				Intent intent = new Intent();
				intent.setClass(activity, WallpaperFallActivity.class);
				intent.putExtra(WallpaperFallActivity.EXTRA_CAT_ID, id);
				intent.putExtra(WallpaperFallActivity.EXTRA_CAT_NAME,
						holder.wallpaper.name);
				AdStatistic.recordEvent("WALLPAPER_LIST");
				activity.startActivity(intent);
			}
		}
	}
}
