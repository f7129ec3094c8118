package com.welrovan.app.free;

import com.welrovan.app.free.widget.RefreshListener;

/**
 * When a refresh is requested, resets activity.page to 1 and starts a background load through the
 * activity.
 */
class WallpaperFallRetryListener implements RefreshListener {
    final WallpaperFallActivity activity;
    WallpaperFallRetryListener(WallpaperFallActivity theActivity){
    	activity = theActivity;
    }
	@Override
	public void onRefresh() {
		activity.page = 1;
		activity.loadInBackground(activity);
	}
}
