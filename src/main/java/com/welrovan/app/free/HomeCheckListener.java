/*
 * Connects the settings screen's home checkbox to openHomeSettings; while handleHomeCheck is
 * false, the box can change state without opening anything.
 */
package com.welrovan.app.free;

import android.widget.CompoundButton;

class HomeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;
    
    HomeCheckListener(final SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Opens home settings only when the box is checked while handleHomeCheck is set.
		// Unchecking does nothing.
		if (activity.handleHomeCheck && isChecked) {
			activity.openHomeSettings();
		}
	}
}
