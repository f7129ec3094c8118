/*
 * Runnable posted to the checker's Handler, so showUpgradeDialog runs on that Handler's thread
 * with the given context.
 */
package com.welrovan.app.free.utils;

import android.content.Context;

class ShowUpgradeDialogTask implements Runnable {
    final UpgradeChecker checker;
    final Context context;

    ShowUpgradeDialogTask(UpgradeChecker checker, Context context) {
        this.checker = checker;
        this.context = context;
    }

    public void run() {
        checker.showUpgradeDialog(context);
    }
}
