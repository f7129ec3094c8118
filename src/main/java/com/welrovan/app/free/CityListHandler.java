/*
 * Any message, whatever its what or content, makes the activity refresh its list on this handler's
 * thread.
 */
package com.welrovan.app.free;

import android.os.Handler;
import android.os.Message;

class CityListHandler extends Handler {
	final CityListActivity activity;

	CityListHandler(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.refreshList();
	}
}
