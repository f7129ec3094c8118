/*
 * Keeps ad configuration, list and map in static fields shared across the process, and starts the
 * ad-load and feedback-fetch tasks, each on a new thread. Unforced feedback fetches run at most
 * once a day, judged by a time kept in preferences.
 */
package com.welrovan.app.free.data;

import android.content.Context;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AdLoader {
	public static AdLoader instance = null;
	/**
	 * One day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
	 */
	private final long feedbackIntervalMs = 1000 * 60 * 60 * 24;

	public static boolean initialized = false;

	String TAG = AdLoader.class.getSimpleName();

	private String LAST_AD_KEY = "LASTGATAD";
	private String RULE_TIME_KEY = "get_rule_time";
	private String RULE_ICON_KEY = "get_rule_icon";

	public static AdConfig adConfig = new AdConfig();

	public static ArrayList adList = new ArrayList();
	public static HashMap adMap = new HashMap();

	public static AdLoader getInstance() {
		if (instance == null) {
			instance = new AdLoader();
			AdLoader.ensureAdList();
		}
		return instance;
	}

	public void loadAds(Context context) {
		new Thread(new AdLoadTask(this, context)).start();
	}

	public void fetchFeedback(boolean force) {
		LaucherApplication ctx = LaucherApplication.getInstance();

		if (force) {
			new Thread(new FeedbackFetchTask(this, ctx, force)).start();
		} else {
			long now_time = System.currentTimeMillis();

			// The stored time defaults to "0", so the first unforced call always passes, while a
			// time stored 3 hours ago starts nothing. A stored value that is not a decimal number
			// makes Long.parseLong throw.
			long old_time = Long.parseLong(PreferenceUtils.getString(ctx, "feedback_content_time", "0"));

			if (now_time - old_time > feedbackIntervalMs) {
				new Thread(new FeedbackFetchTask(this, ctx, force)).start();
			}
		}

	}

	public static void ensureAdList() {
		if (adList == null) {
			adList = new ArrayList();
		}
	}
}
