/*
 * Caches one category row's views and the WallpaperCategory bound to it.
 * WallpaperOnlineItemClickListener reads the category from here.
 */
package com.welrovan.app.free;

import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.app.free.data.WallpaperCategory;

class WallpaperOnlineViewHolder {

    ImageView thumbnail;
    TextView nameText;
    TextView amountText;
    WallpaperCategory wallpaper;
    final WallpaperActivityOnline activity;

    WallpaperOnlineViewHolder(WallpaperActivityOnline theActivity) {
        activity = theActivity;
    }
}
