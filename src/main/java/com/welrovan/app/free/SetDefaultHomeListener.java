/*
 * Handles the OK button of the set-default-home prompt. It dismisses the prompt if one is held,
 * opens the platform's home chooser by its explicit component in a new task, and then lets the
 * launcher decide whether to show its own guide.
 */
package com.welrovan.app.free;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

/**
 * "OK" of the set-default-home prompt: closes it and opens the system's home chooser (the prompt
 * is only offered when that chooser resolves), then this app's own guide where needed.
 */
class SetDefaultHomeListener implements View.OnClickListener {
	final Launcher launcher;

	SetDefaultHomeListener(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void onClick(View v) {
		// The dialog field may be null, so dismissal is only tried when one exists.
		if (launcher.defaultHomeDialog != null) {
			launcher.defaultHomeDialog.dismiss();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		// An explicit component targets the platform chooser itself rather than whichever home is
		// current.
		intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
		launcher.startActivity(intent);
		// Called after the chooser starts, so the launcher's guide comes up on top of it.
		launcher.launchResolverIfNeeded();
	}
}
