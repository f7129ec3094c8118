/*
 * Fetches the thread as a JSON array, copies its objects into a list and always posts that list to
 * the handler; a fetch that returns null posts an empty list.
 */
package com.welrovan.app.free;

import android.os.Message;

import com.welrovan.app.free.data.FeedbackFetchTask;
import com.welrovan.app.free.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Loads the feedback thread off the main thread and hands it to the handler (message 1); the
 * newest reply it shows counts as seen.
 */
class FeedBackLoadRunnable implements Runnable {
    final FeedBackActivity activity;

    FeedBackLoadRunnable(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONArray thread = FeedbackFetchTask.fetchThread();
        ArrayList messages = new ArrayList();
        if (thread != null) {
            try {
                for (int i = 0; i < thread.length(); i++) {
                    messages.add(thread.getJSONObject(i));
                }
                // This is saved only after every object was read. A JSON error skips it, but the
                // objects read before the error are still posted.
                PreferenceUtils.putString(activity, FeedbackFetchTask.SEEN_REPLY_KEY,
                        "" + FeedbackFetchTask.newestReplyTime(thread));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sent in every case, so the handler always gets an answer, even an empty one.
        activity.handler.sendMessage(Message.obtain(activity.handler, activity.loadDoneMessage, messages));
    }
}
