package com.welrovan.app.free;

import com.welrovan.app.free.widget.RefreshListener;

/**
 * When a refresh is requested, resets activity.page to 1 and starts a background load through the
 * activity.
 */
class WallpaperOnlineRetryListener implements RefreshListener {
    final WallpaperActivityOnline activity;
    WallpaperOnlineRetryListener(WallpaperActivityOnline theActivity){
    	activity = theActivity;
    }
	@Override
	public void onRefresh() {
		activity.page = 1;
		activity.loadInBackground(activity);
	}
}
