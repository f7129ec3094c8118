/*
 * Holds the image and name views of the ad row in the theme list.
 */
package com.welrovan.app.free;

import android.widget.ImageView;
import android.widget.TextView;

class ThemeAdViewHolder {
	final ThemeActivity activity;
	
	ThemeAdViewHolder(ThemeActivity activity) {
		this.activity = activity;
	}
	
	ImageView adImage;
	
	TextView adName;
}
