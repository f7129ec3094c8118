/*
 * Applies theme list load results on the handler's thread: success messages update the loading
 * bar, error icon and theme data before refreshing the list, and failures end the refresh and may
 * show the error icon.
 */
package com.welrovan.app.free;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welrovan.app.free.data.ThemeInfo;

import java.util.ArrayList;

class ThemeHandler extends Handler {
    final ThemeActivity activity;
    
    ThemeHandler(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 1 ends a load, message 2 reports a failed one. Message 1's obj, unless it comes
        // from the ad task, holds the page, which replaces the themes when arg1 is 1 and is
        // appended otherwise.
        switch (msg.what) {
        case ThemeActivity.MSG_SUCCESS:
            if (activity.loadingBar != null) {
                if (activity.loaded) {
                    activity.loadingBar.setVisibility(View.INVISIBLE);
                    // With loading finished, the adapter is attached to the list view only when
                    // page equals 2.
                    if (activity.page == 2) {
                        activity.themeList.setAdapter(activity.adapter);
                    }
                }
            }
            if (!activity.loading) {
                activity.errorIcon.setVisibility(View.INVISIBLE);
            }
            if (msg.obj != null) {
                if (msg.arg1 == 1) {
                    // Example: arg1 of 1 with ten themes shown and a page of five leaves five
                    // themes; any other arg1 leaves fifteen.
                    activity.themes.clear();
                }
                activity.themes.addAll((ArrayList<ThemeInfo>) msg.obj);
            }
            activity.refreshList();
            activity.refreshView.onRefreshComplete();
            break;
        case ThemeActivity.MSG_FAILURE:
            activity.refreshView.onRefreshComplete();
            if (activity.loadingBar != null) {
                // The error icon replaces the loading bar only while that bar is still visible.
                if (activity.loadingBar.getVisibility() == View.VISIBLE) {
                    activity.loadingBar.setVisibility(View.INVISIBLE);
                    activity.errorIcon.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }
}
