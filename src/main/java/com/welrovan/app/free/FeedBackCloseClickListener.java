/*
 * Closes the feedback screen when the view it is attached to is clicked.
 */
package com.welrovan.app.free;

import android.view.View;

class FeedBackCloseClickListener implements View.OnClickListener {
    final FeedBackActivity activity;

    FeedBackCloseClickListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
