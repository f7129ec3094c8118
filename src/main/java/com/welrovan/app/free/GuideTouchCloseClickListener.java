/*
 * Closes the guide screen when the view it is attached to is clicked.
 */
package com.welrovan.app.free;

import android.view.View;

class GuideTouchCloseClickListener implements View.OnClickListener {
    final GuideTouchActivity activity;

    GuideTouchCloseClickListener(GuideTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
