/*
 * Fetches the ad configuration synchronously on the calling thread and applies it. A null reply or
 * a nonzero error leaves everything as it was. On success it stores the ad source, then updates
 * AdLoader.adConfig in memory and in the preferences.
 */
package com.welrovan.app.free.data;

import android.content.Context;

import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the ad configuration: {"error":0,"data":{"ad_source":..,"native_ad":{"enabled":..,
 * "position":..}}}. The ad source goes to the AdSource setting, the native-ad row to
 * AdLoader.adConfig and beside AdSource in the preferences. Any other reply changes nothing.
 */
class AdLoadTask implements Runnable {
	final AdLoader loader;
	final Context context;

	AdLoadTask(AdLoader loader, Context context) {
		this.loader = loader;
		this.context = context;
	}

	@Override
	public void run() {
		// The HTTP call blocks the thread that runs this task.
		String reply = HttpUtil.httpGet(ApiUrls.getAdConfigUrl());
		if (reply == null) {
			return;
		}
		try {
			JSONObject root = new JSONObject(reply);
			// A nonzero error code ends the run before anything is written.
			if (root.getInt("error") != 0) {
				return;
			}
			JSONObject data = root.getJSONObject("data");
			PreferenceUtils.putString(context, "AdSource", data.getString("ad_source"));
			JSONObject nativeAd = data.getJSONObject("native_ad");
			// The in-memory config is set first, so this process sees the new values at once; the
			// writes below keep them for the next start.
			AdLoader.adConfig.enabled = nativeAd.getBoolean("enabled");
			AdLoader.adConfig.position = nativeAd.getInt("position");
			PreferenceUtils.putBoolean(context, AdConfig.ENABLED_KEY, AdLoader.adConfig.enabled);
			PreferenceUtils.putInt(context, AdConfig.POSITION_KEY, AdLoader.adConfig.position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
