package com.welrovan.app.free.utils;

import android.content.Context;

/**
 * Addresses of the app's backend and the constants that go with them. Every address is built on
 * one base address, a setting: the system property api.base.url, else DEFAULT_BASE_URL, which
 * names this machine.
 */
public class ApiUrls {
	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";
	public static final String HOME_COUNTRY = "China";
	public static final String MARKET_PACKAGE = "com.android.vending";
	public static final String DEFAULT_AD_SOURCE = "Admob";
	public static final String PACKAGE_OS9 = "com.welrovan.app.os9";
	public static final String PACKAGE_I9 = "com.welrovan.app.i9";
	public static final String PACKAGE_I10 = "com.welrovan.app.i10";

	public static String channel = "official";
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static String getBaseUrl() {
		return System.getProperty("api.base.url", DEFAULT_BASE_URL);
	}

	private static String url(String path) {
		String base = getBaseUrl();
		return (base.endsWith("/") ? base : base + "/") + path;
	}

	public static String getDeviceId() {
		return PreferenceUtils.getDeviceId(appContext);
	}

	/** Alpha (0-255) of the plate behind a folder's preview icons. */
	public static int getIconAlpha() {
		return 96;
	}

	public static String getCityDbConfigUrl() { return url("city/db"); }
	public static String getLocationUrl() { return url("location"); }
	public static String getGeocodeUrl() { return url("geocode"); }
	public static String getWeatherUrl() { return url("weather"); }
	public static String getAdUrl() { return url("ad/native"); }
	public static String getAdConfigUrl() { return url("ad/config"); }
	public static String getPopupConfigUrl() { return url("popup"); }
	public static String getInnerAppInfoUrl() { return url("app/inner"); }
	public static String getThemeListUrl() { return url("theme/list"); }
	public static String getThemeActionUrl() { return url("theme/action"); }
	public static String getCheckThemesUrl() { return url("theme/check"); }
	public static String getWallpaperCategoryUrl() { return url("wallpaper/category"); }
	public static String getCategoryWallpaperUrl() { return url("wallpaper/list"); }
	public static String getMenuReportUrl() { return url("report/menu"); }
	public static String getReportDeviceUrl() { return url("report/device"); }
	public static String getUploadInfoUrl() { return url("report/info"); }
	public static String getUpgradeUrl() { return url("upgrade"); }
	public static String getFeedbackUrl() { return url("feedback"); }

	public static String getPromoteUrl(Context context) {
		return url("promote?package=" + context.getPackageName());
	}

	public static String getWebPageUrl() { return url("pages/web.html"); }
	public static String getForumUrl() { return url("pages/forum.html"); }
	public static String getFacebookUrl() { return url("pages/facebook.html"); }
	public static String getTwitterUrl() { return url("pages/twitter.html"); }
	public static String getGooglePlusUrl() { return url("pages/googleplus.html"); }
	public static String getHelpUrl() { return url("pages/help.html"); }
	public static String getSiteUrl() { return url("pages/site.html"); }
	public static String getPolicyUrl() { return url("pages/policy.html"); }
}
