package com.welrovan.app.free;

import android.content.Context;

/**
 * When started, calls activity.loadWallpapers with the given context on its own thread rather than
 * the caller's.
 */
class WallpaperOnlineLoadThread extends Thread{
	
	final WallpaperActivityOnline activity;
	final Context context;
	
	WallpaperOnlineLoadThread(WallpaperActivityOnline activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public void run() {
		activity.loadWallpapers(context);
	}
}
