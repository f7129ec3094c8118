/*
 * Finishes a load on the UI thread. The loaded flag limits the one-time setup to the first load,
 * while later reloads only hide the boot view and refresh the workspace and badges.
 */
package com.welrovan.app.free;

import android.view.View;

import com.welrovan.app.free.utils.NotificationHelper;
import com.welrovan.app.free.utils.PreferenceUtils;

/**
 * Runs once the loaded items are placed: hides the boot view, registers the receivers and
 * observers (first time only), starts the badge and theme checks, offers to become the default
 * home, and refreshes the desktop (which also saves its layout).
 */
class LauncherInitRunnable implements Runnable {
	final Launcher launcher;

	LauncherInitRunnable(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void run() {
		launcher.bootView.setVisibility(View.GONE);
		if (!launcher.loaded) {
			// Set before registering, so a later reload never registers the receivers and
			// observers a second time.
			launcher.loaded = true;
			launcher.registerPackageReceiver();
			launcher.registerSmsObserver();
			launcher.registerPhoneReceiver();
			launcher.registerNotificationReceiver();
			launcher.registerResetReceiver();
			NotificationHelper.notifyIfNeeded(launcher);
			new CheckThemesThread(launcher).start();
			// The prompt needs both conditions: this package is not the recorded default launcher,
			// and a resolver activity is present.
			if (!launcher.getPackageName().equals(PreferenceUtils.getDefaultLauncherPackage(launcher))
					&& launcher.hasResolverActivity()) {
				launcher.showSetDefaultHomeDialog();
			}
		}
		launcher.workspace.refreshAll();
		launcher.workspace.updateBadgeCounts();
	}
}
