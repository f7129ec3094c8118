package com.welrovan.app.free;

class ThemeDetailDownloadThread extends Thread {
    final ThemeDetailActivity activity;
    final String name;
    final boolean flag;
    
    ThemeDetailDownloadThread(ThemeDetailActivity activity, String name, boolean flag) {
        this.activity = activity;
        this.name = name;
        this.flag = flag;
    }
    
    @Override
    public void run() {
        // Runs the like or download request off the main thread; name and flag pass through
        // unchanged.
        activity.requestLikeOrDownload(activity, name, flag);
    }
}
