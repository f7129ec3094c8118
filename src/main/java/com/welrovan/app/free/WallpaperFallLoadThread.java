package com.welrovan.app.free;

import android.content.Context;

/**
 * When started, calls activity.loadWallpapers with the given context on its own thread rather than
 * the caller's.
 */
class WallpaperFallLoadThread extends Thread{
	final WallpaperFallActivity activity;
	final Context context;
	
	WallpaperFallLoadThread(WallpaperFallActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public void run() {
		activity.loadWallpapers(context);
	}
}
