/*
 * Thread that runs the activity's downloadTheme on itself once started, keeping that work off the
 * caller's thread.
 */
package com.welrovan.app.free;

class ThemeDetailLoadThread extends Thread {
    final ThemeDetailActivity activity;
    
    ThemeDetailLoadThread(ThemeDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.downloadTheme();
    }
}
