/*
 * On a refresh request, resets the activity to page 1 before reloading, so the online themes are
 * fetched again from the first page.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.widget.RefreshListener;

class ThemeRefreshListener implements RefreshListener {
    final ThemeActivity activity;
    
    ThemeRefreshListener(ThemeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRefresh() {
        activity.page = 1;
        activity.refreshOnlineThemes(activity);
    }
    
}
