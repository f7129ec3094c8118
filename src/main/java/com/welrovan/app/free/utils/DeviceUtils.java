package com.welrovan.app.free.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welrovan.app.free.LaucherApplication;

/**
 * Tells whether the ROM answers the home chooser with a chooser of its own. Only then the app's
 * own chooser guide (ResolverActivity, before API 21) is left out.
 */
public class DeviceUtils {
	/** True when the stock chooser, com.android.internal.app.ResolverActivity, is not there. */
	public static boolean isCustomRom() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
		return LaucherApplication.getInstance().getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null;
	}

	/** True when a chooser of the ROM's own stands in for the stock one. */
	public static boolean hasSystemResolver() {
		return isCustomRom();
	}
}
