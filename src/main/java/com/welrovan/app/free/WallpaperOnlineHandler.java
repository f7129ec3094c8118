package com.welrovan.app.free;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

/**
 * Applies the background load results to the list, progress bar and error image.
 */
class WallpaperOnlineHandler extends Handler {
	final WallpaperActivityOnline activity;
	WallpaperOnlineHandler(WallpaperActivityOnline theActivity){
		activity = theActivity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Code 4 means data arrived: obj holds the page, which replaces the list when arg1 is 1 and
		// is appended otherwise. The adapter is attached only when page equals 2, and the
		// spinner is hidden only once dataLoaded is set.
		case WallpaperActivityOnline.MSG_SUCCESS:
			if (activity.progressBar != null && activity.dataLoaded) {
				activity.progressBar.setVisibility(View.INVISIBLE);
				if (activity.page == 2) {
					activity.listView.setAdapter(activity.adapter);
				}
			}
			if (!activity.loadPending) {
				activity.errorImage.setVisibility(View.INVISIBLE);
			}
			if (msg.arg1 == 1) {
				activity.wallpapers.clear();
			}
			activity.wallpapers.addAll((ArrayList) msg.obj);
			activity.adapter.notifyDataSetChanged();
			activity.refreshView.onRefreshComplete();
			break;
		// Code 5 means the load failed. The error image appears only if the spinner was still
		// showing.
		case WallpaperActivityOnline.MSG_ERROR:
			activity.refreshView.onRefreshComplete();
			if (activity.progressBar != null
					&& activity.progressBar.getVisibility() == View.VISIBLE) {
				activity.progressBar.setVisibility(View.INVISIBLE);
				activity.errorImage.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
}
