/*
 * Runnable that calls refreshGallery on the theme detail activity on whatever thread runs it.
 */
package com.welrovan.app.free;

class ThemeDetailLoadTask implements Runnable {
    final ThemeDetailActivity activity;
    
    ThemeDetailLoadTask(ThemeDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.refreshGallery();
    }
}
