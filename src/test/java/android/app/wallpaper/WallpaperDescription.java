package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method signature;
 * the Android 15 jar that the tests run on lacks it, so WallpaperManager could not load. This empty
 * class only lets the shadow load; nothing here uses it.
 */
public final class WallpaperDescription {
}
