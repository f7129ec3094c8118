/*
 * Writes one debug log line under the ActivityTracker tag for each screen resume or pause, using
 * the activity's simple class name, and for each named event; nothing else is kept.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: screens and events are written to the log only.
 */
public class ActivityTracker {
	private static final String TAG = "ActivityTracker";

	public static void onActivityResumed(Activity activity) {
		Log.d(TAG, "resume " + activity.getClass().getSimpleName());
	}

	public static void onActivityPaused(Activity activity) {
		Log.d(TAG, "pause " + activity.getClass().getSimpleName());
	}

	/** Records the named event. */
	public static void openUrl(Context context, String event) {
		Log.d(TAG, "event " + event);
	}
}
