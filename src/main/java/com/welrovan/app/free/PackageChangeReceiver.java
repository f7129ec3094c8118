package com.welrovan.app.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.WallpaperHelper;
import com.welrovan.app.free.utils.AdStatistic;

import java.util.List;

class PackageChangeReceiver extends BroadcastReceiver{

    final Launcher activity;

    PackageChangeReceiver(final Launcher activity) {
		 this.activity = activity;
	 }
    
	@Override
	public void onReceive(Context context, Intent intent) {
    	// Events that arrive before the launcher has loaded are dropped, not queued.
    	if (!activity.loaded) {
    		return;
    	}
    	
    	String action = intent.getAction();
    	// The package name is the data URI's scheme-specific part ("package:<name>").
    	String packageName = intent.getData().getSchemeSpecificPart();
    	if (packageName == null || packageName.length() == 0) {
    		return;
    	}
    	
	if (action.equals("android.intent.action.PACKAGE_INSTALL") || action.equals("android.intent.action.PACKAGE_ADDED")) {
		List<ItemInfo> items = AppDataManager.getInstance().loadPackageApps(activity, packageName);
		for (ItemInfo info : items) {
    			// The wallpaper app gets no workspace icon; installing it only sends an event.
    			if (info.packageName.equals(WallpaperHelper.getWallpaperPackage())) {
    				AdStatistic.recordEvent("WALLPAPER_INSTALLED");
    				continue;
    			}
    			
    			activity.workspace.addItemToLastPage(info);
    			AppDataManager.getInstance().addApp(info);
    		}
			
			// Refresh only when at least one app was loaded.
			if (items.size() > 0)
				activity.workspace.refreshAll();
		} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
			// Removing the wallpaper app is ignored, matching the add path that never gave it an
			// icon.
			if (!packageName.equals(WallpaperHelper.getWallpaperPackage())) {
				AppDataManager.getInstance().removePackage(packageName);
				activity.workspace.removePackage(packageName);
				activity.workspace.refreshAll();
			}
		}
	}
}
