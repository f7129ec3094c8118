package com.welrovan.app.free;

import android.widget.AbsListView;

/**
 * Asks the activity to reload when scrolling comes to rest with the last row visible. Flings and
 * touch scrolls do nothing, and onScroll is empty.
 */
class WallpaperOnlineScrollListener implements AbsListView.OnScrollListener {
    final WallpaperActivityOnline activity;
    WallpaperOnlineScrollListener(WallpaperActivityOnline theActivity){
    	activity = theActivity;
    }
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// getCount() - 1 is the last adapter position, including any ad row, so the reload
			// fires only when the final row is on screen.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				activity.reload();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

}
