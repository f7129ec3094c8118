package com.welrovan.app.free.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/**
 * The app's settings (the default SharedPreferences) and the device facts that go with its
 * requests.
 */
public class PreferenceUtils {
	private static final String[] WEEKDAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** True only on the first call after installation. */
	public static boolean isFirstLaunch(Context context) {
		boolean first = getBoolean(context, "first_launch", true);
		if (first) {
			putBoolean(context, "first_launch", false);
		}
		return first;
	}

	public static long getInstallTime(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			return System.currentTimeMillis();
		}
	}

	private static PackageInfo ownPackage(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = ownPackage(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = ownPackage(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** Package of the activity that answers the Home key by default, or "android" for the chooser. */
	public static String getDefaultLauncherPackage(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return info == null || info.activityInfo == null ? "" : info.activityInfo.packageName;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getWeekdayName(int calendarDayOfWeek) {
		return WEEKDAYS[(calendarDayOfWeek + 6) % 7];
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 1 when an su binary is found on the usual paths, else 0. */
	public static int getRootState() {
		for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/"}) {
			if (new File(dir + "su").exists()) {
				return 1;
			}
		}
		return 0;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getIpAddress() {
		try {
			for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements();) {
				for (Enumeration<InetAddress> a = e.nextElement().getInetAddresses(); a.hasMoreElements();) {
					InetAddress address = a.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getLanguage(Context context) {
		return Locale.getDefault().getLanguage();
	}

	public static String getScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi;
	}

	/** Total memory in MB, as /proc/meminfo reports it. */
	public static long getTotalRam() {
		try {
			java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader("/proc/meminfo"));
			String line = reader.readLine();
			reader.close();
			return Long.parseLong(line.replaceAll("\\D+", "")) / 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getExtraInfo(Context context) {
		return Build.MANUFACTURER + "/" + Build.MODEL;
	}
}
