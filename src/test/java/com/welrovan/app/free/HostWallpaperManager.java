package com.welrovan.app.free;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

/**
 * Host stand-in for the system wallpaper service (registered in robolectric.properties).
 * Robolectric 4.18.1's own WallpaperManager shadow refers to android.app.wallpaper.WallpaperDescription,
 * which SDK 35 lacks, so it can't load. This one keeps the static wallpaper the app sets; no live
 * wallpaper is ever reported.
 */
@Implements(value = WallpaperManager.class, callThroughByDefault = false, isInAndroidSdk = false)
public class HostWallpaperManager {
	private static Drawable wallpaper;

	@Implementation
	protected static WallpaperManager getInstance(Context context) {
		return Shadow.newInstanceOf(WallpaperManager.class);
	}

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		wallpaper = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
	}

	@Implementation
	protected Drawable getDrawable() {
		return wallpaper;
	}

	@Resetter
	public static void reset() {
		wallpaper = null;
	}
}
