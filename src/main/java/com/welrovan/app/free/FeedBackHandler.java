/*
 * Runs on the feedback screen's looper and applies the results posted by the load and submit
 * runnables to the activity's list, input box and send button.
 */
package com.welrovan.app.free;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 0 redraws the list, 1 puts a loaded thread in and shows its end, 2 follows a send: the box is
 * cleared and the thread loaded again, or a failure is told.
 */
class FeedBackHandler extends Handler {
    final FeedBackActivity activity;

    FeedBackHandler(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == activity.loadDoneMessage) {
            activity.replies.clear();
            // The list is refilled in place, so the adapter keeps reading the same object; msg.obj
            // is the ArrayList built by the load runnable.
            activity.replies.addAll((ArrayList) msg.obj);
            activity.hasReplies = !activity.replies.isEmpty();
            activity.adapter.notifyDataSetChanged();
            // Scrolls to the last row: the newest message, or the welcome row when there is none.
            activity.listView.setSelection(activity.adapter.getCount() - 1);
        } else if (msg.what == activity.sendDoneMessage) {
            // The button is re-enabled on both success and failure, undoing the disable done when
            // the send was clicked.
            activity.sendButton.setEnabled(true);
            if (msg.arg1 == 1) {
                activity.contentEdit.setText("");
                // A new load thread fetches the whole thread again and posts its result back here.
                new Thread(new FeedBackLoadRunnable(activity)).start();
            } else {
                Toast.makeText(activity, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
