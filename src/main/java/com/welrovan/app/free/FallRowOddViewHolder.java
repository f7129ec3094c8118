/*
 * Holds the three image slots of an odd-positioned row in the wallpaper fall list.
 */
package com.welrovan.app.free;

import android.widget.ImageView;

class FallRowOddViewHolder {
    ImageView imageLeft;
    ImageView imageMiddle;
    ImageView imageRight;
    final WallpaperFallAdapter adapter;
    FallRowOddViewHolder(WallpaperFallAdapter theAdapter){
    	adapter = theAdapter;
    }
}
