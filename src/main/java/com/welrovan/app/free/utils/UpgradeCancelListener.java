/*
 * Negative-button handler for the upgrade dialog; it only dismisses the dialog and leaves the
 * checker untouched.
 */
package com.welrovan.app.free.utils;

import android.content.DialogInterface;

class UpgradeCancelListener implements DialogInterface.OnClickListener {
    final UpgradeChecker checker;

    UpgradeCancelListener(UpgradeChecker checker) {
        this.checker = checker;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
