/*
 * Acts only on messages whose what equals activity.messageType and ignores all others; it touches
 * views, so it must run on the UI looper.
 */
package com.welrovan.app.free;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Redraws the list once a loader has refilled it; the hidden tab with no app shows the empty text.
 */
class HideAppHandler extends Handler {
    final HideAppActivity activity;

    HideAppHandler(HideAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == activity.messageType) {
            activity.adapter.notifyDataSetChanged();
            activity.emptyText.setVisibility(activity.hiddenSelected && activity.apps.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
