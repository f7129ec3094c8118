/*
 * Loads more themes when scrolling stops with the list's last row visible, by calling the
 * activity's reload; scrolling itself triggers nothing.
 */
package com.welrovan.app.free;

import android.widget.AbsListView;

class ThemeScrollListener implements AbsListView.OnScrollListener {
    final ThemeActivity activity;
    
    ThemeScrollListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int size = view.getCount();
            int pos = view.getLastVisiblePosition();
            // Example: with 21 rows, stopping with position 20 visible calls reload; the count
            // includes any ad row.
            if (pos == size - 1) {
                activity.reload();
            }
        }
    }
}
