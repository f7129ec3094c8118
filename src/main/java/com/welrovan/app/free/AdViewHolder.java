package com.welrovan.app.free;

import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.app.free.data.NativeAd;

/**
 * Views of the single ad row. wallpaper is the ad bound to the row.
 */
class AdViewHolder {

    ImageView thumbnail;
    TextView nameText;
    NativeAd wallpaper;
    final WallpaperActivityOnline activity;

    AdViewHolder(WallpaperActivityOnline theActivity) {
        activity = theActivity;
    }
}
