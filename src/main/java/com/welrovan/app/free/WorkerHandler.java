/*
 * Runs BackgroundWorker.doWork on the thread of the looper passed in whenever message 1 arrives;
 * any other message goes to the default Handler handling.
 */
package com.welrovan.app.free;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WorkerHandler extends Handler {
    final BackgroundWorker owner;
    WorkerHandler(BackgroundWorker owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            owner.doWork();
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
