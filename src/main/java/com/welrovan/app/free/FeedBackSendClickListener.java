/*
 * Trims the input box. Non-empty text disables the send button until the handler gets the send
 * result, and is then passed to submitFeedback.
 */
package com.welrovan.app.free;

import android.view.View;

/**
 * Sends the typed text; empty text is not sent.
 */
class FeedBackSendClickListener implements View.OnClickListener {
    final FeedBackActivity activity;

    FeedBackSendClickListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String text = activity.contentEdit.getText().toString().trim();
        if (text.length() > 0) {
            activity.sendButton.setEnabled(false);
            activity.submitFeedback(text);
        }
    }
}
