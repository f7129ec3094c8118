package com.welrovan.app.free;

import android.os.Handler;
import android.os.Message;

class ThemeLocalDownloadHandler extends Handler {
    final ThemeLocalDownloadActivity activity;
    
    ThemeLocalDownloadHandler(ThemeLocalDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The activity finishes only when the message code equals its finishMessage.
        if (msg.what == activity.finishMessage) {
            activity.finish();
        }
    }
}
