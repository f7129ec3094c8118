package com.welrovan.app.free;

import android.graphics.Bitmap;
import android.view.View;

import com.welrovan.app.free.utils.DisplayUtils;

class WallpaperPreviewImageCallback implements ImageLoadCallback {
    final WallpaperPreviewActivity activity;
    WallpaperPreviewImageCallback(WallpaperPreviewActivity theActivity){
    	activity = theActivity;
    }
	@Override
	public void onLoadStart() {
	}

	@Override
	public void onImageLoaded(String uri, Bitmap bitmap) {
		// Only the full picture's URL ends the loading state. Only a full picture that loaded
		// enables Set and switches the button text.
		if(activity.progressBar != null && uri.equals(activity.picUrl)){
			activity.progressBar.setVisibility(View.INVISIBLE);
			activity.bitmapLoaded = bitmap != null;
			if (bitmap != null) {
				activity.setButton.setText(activity.getResources().getString(R.string.use));
			}
		}
		// A non-null bitmap replaces both the shown image and activity.bitmap, except a small
		// preview that comes after the full picture.
		if (bitmap != null && (uri.equals(activity.picUrl) || !activity.bitmapLoaded)) {
			activity.bitmap = bitmap;

			activity.picView.setImageBitmap(bitmap);
		}

	}

	@Override
	public ImageDecodeOptions getOptions() {
		// This is the only callback that supplies decode options. It passes the screen width and
		// height.
		return new ImageDecodeOptions(DisplayUtils.getScreenWidth(),
				DisplayUtils.getScreenHeight());
	}

}
