/*
 * Opens WallpaperPreviewActivity for a tapped thumbnail. It passes the id, small-picture URL and
 * full-picture URL of the WallpaperItem in the view's tag, and records a WALLPAPER_PREVIEW
 * statistic.
 */
package com.welrovan.app.free;

import android.content.Intent;
import android.view.View;

import com.welrovan.app.free.data.WallpaperItem;
import com.welrovan.app.free.utils.AdStatistic;

class WallpaperFallItemClickListener implements View.OnClickListener {
    final WallpaperFallActivity activity;
    WallpaperFallItemClickListener(WallpaperFallActivity theActivity){
    	activity = theActivity;
    }
	@Override
	public void onClick(View v) {
		// WallpaperFallAdapter sets this tag. It must not be null, because item.id is read before
		// any check.
		WallpaperItem item = (WallpaperItem) v.getTag();
		String id = item.id;
		String picUrl = item.picUrl;
		// An item without an id opens nothing.
		if (id != null) {
			AdStatistic.recordEvent("WALLPAPER_PREVIEW");
			Intent intent = new Intent();
			intent.setClass(activity, WallpaperPreviewActivity.class);
			intent.putExtra(WallpaperPreviewActivity.EXTRA_PIC_ID, id);
			intent.putExtra(
					WallpaperPreviewActivity.EXTRA_SMALL_PIC_URL,
					item.smallPicUrl);
			intent.putExtra(WallpaperPreviewActivity.EXTRA_PIC_URL,
					picUrl);
			activity.startActivity(intent);
		}
	}
}
