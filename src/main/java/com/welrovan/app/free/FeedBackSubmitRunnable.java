/*
 * Posts the device id and the text as a form to the feedback URL, off the main thread, then
 * reports the outcome to the handler as sendDoneMessage.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;

/**
 * Sends one message to the server, then tells the handler (message 2).
 */
class FeedBackSubmitRunnable implements Runnable {
    final FeedBackActivity activity;
    final String content;

    FeedBackSubmitRunnable(FeedBackActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void run() {
        String reply = HttpUtil.httpPostForm(ApiUrls.getFeedbackUrl(), new String[] {"deviceId", "content"},
                new String[] {PreferenceUtils.getDeviceId(activity), content});
        // Any non-null response counts as success (arg1 1), whatever its body; null gives arg1 0,
        // which the handler reports as a failure.
        activity.handler.sendMessage(activity.handler.obtainMessage(activity.sendDoneMessage, reply == null ? 0 : 1, 0));
    }
}
