/*
 * Thread that runs the checker's blocking requestUpdate so the network call stays off the calling
 * thread.
 */
package com.welrovan.app.free.utils;

import android.content.Context;

class UpdateCheckThread extends Thread {
    final UpgradeChecker checker;
    final Context context;
    UpdateCheckThread(UpgradeChecker checker, Context context) {
        super();
        this.checker = checker;
        this.context = context;
    }

    public void run() {
        checker.requestUpdate(context);
    }
}
