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
		// Only the full picture's URL ends the loading state and switches the button text. This
		// happens even when its bitmap is null.
		if(activity.progressBar != null && uri.equals(activity.picUrl)){
			activity.progressBar.setVisibility(View.INVISIBLE);
			activity.bitmapLoaded = true;
			activity.setButton.setText(activity.getResources().getString(R.string.use));
		}
		// Any non-null bitmap replaces both the shown image and activity.bitmap, whichever URL it
		// came from.
		if (bitmap != null) {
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
