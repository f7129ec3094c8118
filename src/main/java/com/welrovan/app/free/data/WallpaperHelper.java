/*
 * Reads the wallpaper app package from preferences, falling back to a fixed package name. Starts a
 * WallpaperInfoUpdater thread that can overwrite that setting from the server.
 */
package com.welrovan.app.free.data;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.utils.PreferenceUtils;

public class WallpaperHelper
{
	/**
	 * Also used as the log tag by WallpaperInfoUpdater.
	 */
	static final String tag = WallpaperHelper.class.getSimpleName();
	
	public static String getWallpaperPackage() 
	{
		return PreferenceUtils.getString(LaucherApplication.getInstance(), "wallpaper_pkg", "com.vsun.oswallpaperhd");
	}
	
	//update the wallpaper info from the server
	public static void updateWallpaperInfo()
	{
		Thread thread = new WallpaperInfoUpdater();
        thread.start();
	}

}
