package com.welrovan.app.free;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

/**
 * Applies the results of the background wallpaper load to the screen.
 */
class WallpaperFallHandler extends Handler {
	final WallpaperFallActivity activity;
	
	WallpaperFallHandler(WallpaperFallActivity theActivity){
		activity = theActivity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Code 4 means items arrived: obj holds the page, which replaces the items when arg1 is 1
		// and is appended otherwise. The spinner and error image are hidden, and the list is
		// refreshed.
		case WallpaperFallActivity.MSG_SUCCESS:
			if(activity.progressBar != null){
				activity.progressBar.setVisibility(View.INVISIBLE);
			}
			activity.errorImage.setVisibility(View.INVISIBLE);
			if (msg.arg1 == 1) {
				activity.items.clear();
			}
			activity.items.addAll((ArrayList) msg.obj);
			activity.adapter.notifyDataSetChanged();
			activity.refreshView.onRefreshComplete();
			break;
		// Code 8 means a valid but empty page: the spinner goes and the pull ends, with no error
		// image.
		case WallpaperFallActivity.MSG_EMPTY:
			if(activity.progressBar != null){
				activity.progressBar.setVisibility(View.INVISIBLE);
			}
			activity.refreshView.onRefreshComplete();
			break;
		// Code 10 means the load failed. The error image appears only if the spinner was still
		// showing.
		case WallpaperFallActivity.MSG_ERROR:
			activity.refreshView.onRefreshComplete();
			if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE){
				activity.progressBar.setVisibility(View.INVISIBLE);
				activity.errorImage.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
}
