/*
 * Builds and sends ad click reports for one ad app id. buildAdClickUrl wraps a target URL into a
 * click-tracking URL marked as not installed, while reportInstalledClick sends a click marked as
 * installed. reportInstalledClick goes through HttpUtil.httpGet, so the device and app parameters
 * are appended to it as well.
 */
package com.welrovan.app.free.utils;

import android.os.Looper;
import android.text.TextUtils;

import com.welrovan.app.free.ActivityTracker;
import com.welrovan.app.free.LaucherApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdStatistic {
	private static String statisticTag = "Statistic";
	
	/**
	 * Returns null only if UTF-8 encoding is rejected; realUrl is fully encoded so its own ? and &
	 * cannot split the outer query, while appId is appended as given.
	 */
	public static String buildAdClickUrl(String realUrl, String appId) {
		try {
			realUrl = URLEncoder.encode(realUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("http://ads.example/link/adclick/?");
		builder.append("url").append("=").append(realUrl);
		builder.append("&").append("is_installed").append("=0");
		builder.append("&").append("channel").append("=").append(ApiUrls.channel);
		builder.append("&").append("package").append("=").append(LaucherApplication.getInstance().getApplicationInfo().packageName);
		builder.append("&").append("deviceId").append("=").append(PreferenceUtils.getDeviceId(LaucherApplication.getInstance()));
		builder.append("&").append("ad_appid").append("=").append(appId);
		
		return builder.toString();
	}
	
	/**
	 * Hands the event string to ActivityTracker.openUrl with the application context.
	 */
	public static void recordEvent(String event) { 
		ActivityTracker.openUrl(LaucherApplication.getInstance().getApplicationContext(), event);
	}
	
	public static void reportInstalledClick(String appId) {
		String realUrl = TextUtils.concat("http://ads.example/link/adclick/?",
				"is_installed", "=", "1", "&",
				"ad_appid", "=",appId).toString();
		
		// Network calls on the Android main thread throw, so from there the request moves to a new
		// thread; other threads send it synchronously.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			new Thread(new AdClickTask(realUrl)).start();
		} else {
			HttpUtil.httpGet(realUrl);
		}
	}
	
}
