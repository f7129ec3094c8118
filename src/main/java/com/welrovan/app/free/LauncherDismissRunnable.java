/*
 * Dismisses launcher.messageDialog only if it exists and is showing, so running this more than
 * once is harmless.
 */
package com.welrovan.app.free;

/**
 * Closes the theme-switch message shown by the launcher.
 */
class LauncherDismissRunnable implements Runnable {
	final Launcher launcher;

	LauncherDismissRunnable(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void run() {
		if (launcher.messageDialog != null && launcher.messageDialog.isShowing()) {
			launcher.messageDialog.dismiss();
		}
	}
}
