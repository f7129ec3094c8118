package com.welrovan.app.free;

class ThemeDetailDownloadThread extends Thread {
    final ThemeDetailActivity activity;
    final String themeId;
    final boolean like;
    
    ThemeDetailDownloadThread(ThemeDetailActivity activity, String themeId, boolean like) {
        this.activity = activity;
        this.themeId = themeId;
        this.like = like;
    }
    
    @Override
    public void run() {
        // Runs the like or download request off the main thread; themeId and like pass through
        // unchanged.
        activity.requestLikeOrDownload(activity, themeId, like);
    }
}
