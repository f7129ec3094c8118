/*
 * Reads the ItemInfo tag of the toggled box, adds the app to the hidden set or removes it, and
 * flags the activity for a refresh.
 */
package com.welrovan.app.free;

import android.widget.CompoundButton;

import com.welrovan.app.free.data.HiddenAppManager;
import com.welrovan.app.free.data.ItemInfo;

/**
 * Ticking a row hides its app, clearing it shows the app again; the desktop reloads on leaving.
 */
class HideAppCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final HideAppActivity activity;

    HideAppCheckChangeListener(HideAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // While handleChecks is false, toggles change nothing, not even the refresh flag.
        if (!activity.handleChecks) {
            return;
        }
        ItemInfo item = (ItemInfo) button.getTag();
        if (isChecked) {
            HiddenAppManager.getInstance().addHiddenApp(item);
        } else {
            HiddenAppManager.getInstance().removeHiddenApp(item);
        }
        activity.needsRefresh = true;
        // On the hidden tab the list is reloaded at once, so an unticked app drops out of it.
        if (activity.hiddenSelected) {
            activity.loadHiddenApps();
        }
    }
}
