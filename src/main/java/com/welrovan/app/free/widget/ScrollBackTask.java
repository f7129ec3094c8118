package com.welrovan.app.free.widget;

import android.os.AsyncTask;

/**
 * Task for scrolling the header view back to a top margin of zero and then
 * notifying the refresh listener.
 */
class ScrollBackTask extends AsyncTask<Void, Integer, Void> {

	final RefreshableView view;

	ScrollBackTask(RefreshableView v) {
		view = v;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		// Runs on a worker thread and lowers the margin by 20 every 10 ms, so 50 publishes 30,
		// then 10, then 0.
		int topMargin = view.headerLayoutParams.topMargin;
		while (true) {
			topMargin -= 20;
			if (topMargin <= 0) {
				// Both the status write and onRefresh happen on this worker thread, not on the UI
				// thread.
				view.currentStatus = 2;
				publishProgress(0);
				if (view.refreshListener != null) {
					view.refreshListener.onRefresh();
				}
				break;
			}
			publishProgress(topMargin);
			view.sleep(10);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... topMargin) {
		view.updateHeaderView();
		view.headerLayoutParams.topMargin = topMargin[0];
		view.header.setLayoutParams(view.headerLayoutParams);
	}

}
