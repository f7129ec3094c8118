/*
 * Rebuilds the desktop after the app list changed. run() loads the items on this worker thread and
 * stores them in launcher.appItems under launcher.loadLock. Only then does it post the view
 * rebuild to the UI handler, so views are only ever touched on the UI thread.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.data.AppDataManager;

import java.util.ArrayList;

/**
 * Reloads the items of an already built desktop (after apps were hidden or shown again) and
 * rebuilds the pages and dock from them on the UI thread.
 */
class RefreshThread extends Thread {
	final Launcher launcher;

	RefreshThread(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void run() {
		// The load runs here, off the UI thread, because it queries the package manager and reads
		// the saved layout.
		ArrayList items = AppDataManager.getInstance().loadItems(launcher);
		synchronized (launcher.loadLock) {
			launcher.appItems = items;
		}
		launcher.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Relayout and clear run before loadAppsIntoWorkspace, so the new items go into
				// emptied pages.
				launcher.workspace.relayout();
				launcher.workspace.clearItems();
				launcher.loadAppsIntoWorkspace();
			}
		});
	}
}
