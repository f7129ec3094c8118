package com.welrovan.app.free;

/**
 * Work that a WorkerHandler runs on its own looper when it gets message 1.
 */
interface BackgroundWorker {
    /**
     * A single no-argument callback; implementers put the work to run in doWork.
     */
    void doWork();
}
