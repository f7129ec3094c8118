/*
 * Each timer run only asks LocationHelper for a location, passing the UI handler and what 6;
 * LauncherHandler handles the answer on the main thread.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.data.LocationHelper;

import java.util.TimerTask;

/**
 * The periodic location check: asks for the device's location; the answer arrives as message 6
 * on the launcher's UI handler.
 */
class LauncherLocationTimerTask extends TimerTask {
	final Launcher launcher;

	LauncherLocationTimerTask(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void run() {
		LocationHelper.getInstance().requestLocation(launcher.uiHandler, 6);
	}
}
