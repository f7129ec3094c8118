/*
 * Always bound to the main looper, whichever thread creates it, and turns each message into a
 * launcher or workspace call. Location moves through it in steps: message 6 compares the stored
 * city with the current one, while 5 hides the widget page and asks CityNotifier for an update
 * that comes back as 7.
 */
package com.welrovan.app.free;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrovan.app.free.data.CityNotifier;
import com.welrovan.app.free.data.CounterReport;
import com.welrovan.app.free.data.LocationHelper;
import com.welrovan.app.free.data.LocationInfo;

/**
 * The launcher's UI-thread handler. Message numbers are fixed by the senders: 1 loaded items are
 * ready, 2 a click-counter report, 3 notification counts changed, 4 reset (reload), 5 the
 * confirmed city's location arrived, 6 the periodic location check, 7 the confirmed city's weather
 * arrived, 8 theme check done.
 */
class LauncherHandler extends Handler {
	final Launcher launcher;

	LauncherHandler(Launcher launcher) {
		super(Looper.getMainLooper());
		this.launcher = launcher;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			launcher.loadAppsIntoWorkspace();
			break;
		case 2:
			CounterReport report = (CounterReport) msg.obj;
			launcher.workspace.onBadgeCountChanged(report.count, report.key);
			break;
		case 3:
			launcher.workspace.updateBadgeCounts();
			break;
		case 4:
			launcher.startLoadingThread();
			break;
		case 5:
			launcher.workspace.hideWidgetPage();
			// The update answer is routed back to this handler as message 7.
			CityNotifier.getInstance().requestUpdate(launcher, this, 7);
			break;
		case 7:
			launcher.workspace.hideWidgetPage();
			break;
		case 6:
			LocationInfo stored = LocationHelper.getInstance().getStoredInfo(launcher);
			LocationInfo current = LocationHelper.getInstance().getCurrentInfo(launcher);
			// A stored city that is null or "Unknown" skips the city comparison entirely.
			if (stored.city != null && !"Unknown".equals(stored.city)) {
				// An unknown current city is filled in silently; a different known one is left
				// alone, and the user is asked through showLocationDialog instead.
				if ("Unknown".equals(current.city)) {
					LocationHelper.getInstance().saveCurrentLocation(launcher, stored.city, stored.country);
				} else if (!stored.city.equals(current.city)) {
					launcher.showLocationDialog(stored.city);
				}
			}
			// Runs after every location answer, whatever the city outcome.
			launcher.checkSwitchTheme();
			break;
		case 8:
			if (ThemeActivity.hasNewTheme()) {
				launcher.sendNotificationListenBroadcasts();
			}
			break;
		default:
			break;
		}
	}
}
