/*
 * Holds the two image slots of an even-positioned row in the wallpaper fall list.
 */
package com.welrovan.app.free;

import android.widget.ImageView;

class FallRowEvenViewHolder {
    ImageView imageLeft;
    ImageView imageRight;
    final WallpaperFallAdapter adapter;
    FallRowEvenViewHolder(WallpaperFallAdapter theAdapter){
    	adapter = theAdapter;
    }
}
