/*
 * Lowers the header's top margin by 20 every 10 ms in doInBackground and publishes each step so
 * the UI thread applies it. At the end, onPostExecute sets the margin to hideHeaderHeight and sets
 * currentStatus to 3.
 */
package com.welrovan.app.free.widget;

import android.os.AsyncTask;

/**
 * Task for scrolling the header view back up step by step until it is hidden.
 */
class SnapBackTask extends AsyncTask<Void, Integer, Integer> {

	final RefreshableView view;

	SnapBackTask(RefreshableView v) {
		view = v;
	}

	@Override
	protected Integer doInBackground(Void... voids) {
		int topMargin = view.headerLayoutParams.topMargin;
		while (true) {
			topMargin -= 20;
			// Overshoot is clamped. Starting at 30 with hideHeaderHeight -50, the steps 10, -10
			// and -30 are published. The next value, -50, stops the loop and is applied only in
			// onPostExecute.
			if (topMargin <= view.hideHeaderHeight) {
				topMargin = view.hideHeaderHeight;
				break;
			}
			publishProgress(topMargin);
			view.sleep(10);
		}
		return topMargin;
	}

	@Override
	protected void onProgressUpdate(Integer... topMargin) {
		view.headerLayoutParams.topMargin = topMargin[0];
		view.header.setLayoutParams(view.headerLayoutParams);
	}

	@Override
	protected void onPostExecute(Integer topMargin) {
		view.headerLayoutParams.topMargin = topMargin;
		view.header.setLayoutParams(view.headerLayoutParams);
		view.currentStatus = 3;
	}

}
