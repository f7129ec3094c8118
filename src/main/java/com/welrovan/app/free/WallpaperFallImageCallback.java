package com.welrovan.app.free;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.welrovan.app.free.data.WallpaperItem;

/**
 * Draws a fetched thumbnail into the fall list. The target view is looked up in activity.cache by
 * URL and painted only when the WallpaperItem in its tag still has that smallPicUrl. A recycled
 * view therefore is not painted with an earlier item's picture.
 */
class WallpaperFallImageCallback implements ImageLoadCallback {
    final WallpaperFallActivity activity;
    WallpaperFallImageCallback(WallpaperFallActivity theActivity){
    	activity = theActivity;
    }
	@Override
	public void onLoadStart() {		
	}

	@Override
	public void onImageLoaded(String uri, Bitmap bitmap) {
		// A null bitmap is ignored, so the slot keeps its loading image.
		if (bitmap != null) {
			ImageView imageView = (ImageView) activity.cache.get(uri);
            if (imageView != null) {
				// The tag must be a WallpaperItem set by WallpaperFallAdapter, because its
				// smallPicUrl is read without a null check.
				WallpaperItem wallpaper = (WallpaperItem)imageView.getTag();
				if (wallpaper.smallPicUrl.equals(uri)){
					imageView.setImageBitmap(bitmap);
				}
			}
			else {
				Log.e("ImageView","imageView="+null + "||uri=>"+uri);
			}
		}
	}

	@Override
	public ImageDecodeOptions getOptions() {
		return null;
	}

}
