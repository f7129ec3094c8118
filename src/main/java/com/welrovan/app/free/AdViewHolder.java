package com.welrovan.app.free;

import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.app.free.data.NativeAd;

/**
 * Views of the single ad row. ad is the ad bound to the row.
 */
class AdViewHolder {

    ImageView thumbnail;
    TextView nameText;
    NativeAd ad;
    final WallpaperActivityOnline activity;

    AdViewHolder(WallpaperActivityOnline theActivity) {
        activity = theActivity;
    }
}
