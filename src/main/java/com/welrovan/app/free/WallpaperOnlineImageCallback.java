/*
 * Paints a fetched picture into the online list. The view is found in activity.cache by URL and
 * painted only when its String tag still equals that URL, so a recycled row keeps the picture of
 * its current item. When the painted picture is the ad screenshot, it also reports event 18 for
 * the ad through InmobiAdHelper.
 */
package com.welrovan.app.free;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.welrovan.app.free.data.InmobiAdHelper;

class WallpaperOnlineImageCallback implements ImageLoadCallback {
    final WallpaperActivityOnline activity;
    WallpaperOnlineImageCallback(WallpaperActivityOnline theActivity){
    	activity = theActivity;
    }
	@Override
	public void onLoadStart() {
	}

	@Override
	public void onImageLoaded(String uri, Bitmap bitmap) {
		// A null bitmap is ignored, and the row keeps its loading image.
		if (bitmap != null) {
			ImageView imageView = (ImageView) activity.cache.get(uri);
            if (imageView != null) {
                // WallpaperOnlineAdapter sets this tag to the thumbnail URL or the ad screenshot
                // URL.
                String tag = (String)imageView.getTag();
                if(tag.equals(uri)) {
                	imageView.setImageBitmap(bitmap);
                	// The ad impression is tracked once: adImpressionTracked is set the first time
                	// the ad screenshot is displayed.
                	if(!activity.adImpressionTracked && activity.ad != null && tag.equals(activity.ad.screenshotsUrl)){
                		InmobiAdHelper.trackEventUrl(activity.userAgent, activity.ad, 18);
                		Log.e("InmobiHelper", tag + "||" + activity.ad.landingPage);
                		activity.adImpressionTracked = true;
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
