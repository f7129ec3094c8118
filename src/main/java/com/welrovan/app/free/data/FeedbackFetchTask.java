/*
 * Fetches this device's feedback thread over HTTP, stores the fetch time, and raises the new-reply
 * flag when the newest reply is later than the time saved under SEEN_REPLY_KEY. fetchThread and
 * newestReplyTime are static and need no instance; run ties them together.
 */
package com.welrovan.app.free.data;

import android.content.Context;

import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for this device's feedback thread and raises the new-reply flag
 * (AdLoader.initialized) when it holds a reply newer than the last one shown.
 */
public class FeedbackFetchTask implements Runnable {
	/** Time of the newest reply that the feedback screen has shown. */
	public static final String SEEN_REPLY_KEY = "feedback_seen_reply_time";

	final AdLoader loader;
	final Context context;
	final boolean force;

	public FeedbackFetchTask(AdLoader loader, Context context, boolean force) {
		this.loader = loader;
		this.context = context;
		this.force = force;
	}

	/** The thread's messages, oldest first, or null when the server can't be read. */
	public static JSONArray fetchThread() {
		String reply = HttpUtil.httpGet(ApiUrls.getFeedbackUrl());
		try {
			// A null reply or one that isn't JSON throws inside the try and gives null, as does a
			// nonzero "error".
			JSONObject root = new JSONObject(reply);
			return root.getInt("error") == 0 ? root.getJSONArray("data") : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Time of the newest developer reply in the thread, 0 without one. */
	public static long newestReplyTime(JSONArray thread) throws JSONException {
		// Starting at 0 means a thread with no reply never beats a seen time of 0. Example: reply
		// times 100 and 250 give 250.
		long newest = 0;
		for (int i = 0; i < thread.length(); i++) {
			JSONObject message = thread.getJSONObject(i);
			if ("reply".equals(message.getString("type"))) {
				newest = Math.max(newest, message.getLong("time"));
			}
		}
		return newest;
	}

	@Override
	public void run() {
		JSONArray thread = fetchThread();
		if (thread == null) {
			return;
		}
		// The fetch time is stored as text whether or not a new reply turns up.
		PreferenceUtils.putString(context, "feedback_content_time", "" + System.currentTimeMillis());
		try {
			// This task only sets the flag to true; it never clears it.
			long seen = Long.parseLong(PreferenceUtils.getString(context, SEEN_REPLY_KEY, "0"));
			if (newestReplyTime(thread) > seen) {
				AdLoader.initialized = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
