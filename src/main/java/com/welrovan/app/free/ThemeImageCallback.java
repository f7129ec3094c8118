/*
 * Delivers loaded images to the theme list: the URL looks up an ImageView in bannerMap, and the
 * bitmap is set only when that view's tag still equals the URL, since a recycled row may have been
 * rebound to another image in the meantime.
 */
package com.welrovan.app.free;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welrovan.app.free.data.InmobiAdHelper;

class ThemeImageCallback implements ImageLoadCallback {
	final ThemeActivity activity;
	
	ThemeImageCallback(ThemeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLoadStart() {
		
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
		if (bitmap != null) {
			ImageView view = activity.bannerMap.get(url);
			if (view != null) {
				String tag = (String) view.getTag();
				if (tag != null && tag.equals(url)) {
					view.setImageBitmap(bitmap);
					// The ad banner's event is sent once: adImpressionTracked blocks later reports.
					if (!activity.adImpressionTracked) {
						// Only the image whose URL is the ad's screenshotsUrl counts for the ad.
						if (activity.ad != null && tag.equals(activity.ad.screenshotsUrl)) {
							InmobiAdHelper.trackEventUrl(activity.userAgent, activity.ad, 18);
							activity.adImpressionTracked = true;
						}
					}
				}
			}
		}
	}

	@Override
	public ImageDecodeOptions getOptions() {
		return null;
	}
}
