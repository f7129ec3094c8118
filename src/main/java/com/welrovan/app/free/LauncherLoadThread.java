/*
 * Initializes the categories before loading, publishes the item list under loadLock, and sends
 * message 1 only after the lock is released.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.data.AppCategory;
import com.welrovan.app.free.data.AppDataManager;

import java.util.ArrayList;

/**
 * Loads the desktop's items off the UI thread, hands them to the launcher under its load lock and
 * asks the UI handler (message 1) to place them.
 */
class LauncherLoadThread extends Thread {
	final Launcher launcher;

	LauncherLoadThread(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void run() {
		AppCategory.initCategories();
		ArrayList items = AppDataManager.getInstance().loadItems(launcher);
		// Readers of appItems are expected to hold the same lock.
		synchronized (launcher.loadLock) {
			launcher.appItems = items;
		}
		launcher.uiHandler.sendEmptyMessage(1);
	}
}
