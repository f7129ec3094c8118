package com.welrovan.app.free;

import android.content.DialogInterface;

class LauncherDismissListener implements DialogInterface.OnDismissListener {

    final Launcher activity;

    LauncherDismissListener(final Launcher activity) {
		this.activity = activity;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the launcher's reference once the dialog closes.
        activity.locationDialog = null;
    }
}
