/*
 * Sets a loaded bitmap onto the ImageView registered for its URL in the activity's themeMap; a
 * null bitmap or a URL with no registered view is ignored.
 */
package com.welrovan.app.free;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ThemeLocalImageCallback implements ImageLoadCallback {
	final ThemeLocalDownloadActivity activity;
	
	ThemeLocalImageCallback(ThemeLocalDownloadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLoadStart() {
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
		if (bitmap != null) {
			ImageView view = activity.themeMap.get(url);
			if (view!=null) {
				view.setImageBitmap(bitmap);
			}
        }
	}

	@Override
	public ImageDecodeOptions getOptions() {
		return null;
	}
}
