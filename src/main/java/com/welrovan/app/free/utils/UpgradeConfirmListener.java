/*
 * Positive-button handler for the upgrade dialog; it opens the stored apk URL through the checker,
 * using the context given when the dialog was built.
 */
package com.welrovan.app.free.utils;

import android.content.Context;
import android.content.DialogInterface;

class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    final UpgradeChecker checker;
    final Context context;
    UpgradeConfirmListener(UpgradeChecker checker, Context context) {
        this.checker = checker;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        checker.openDownloadPage(context);
    }
}
