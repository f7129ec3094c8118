package com.welrovan.app.free;

import java.util.ArrayList;
import java.util.Random;

import com.welrovan.app.free.data.InmobiAdHelper;
import com.welrovan.app.free.data.NativeAd;

class ThemeLoadTask implements Runnable {
    final ThemeActivity activity;
    
    ThemeLoadTask(ThemeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // Old results are cleared first; if no ads come back the list stays empty while store
        // keeps its last value.
        activity.downloadedThemes.clear();
        ArrayList<NativeAd> nl = InmobiAdHelper.fetchAds(activity.currentTheme, "YOUR_PLACEMENT_ID", "com.welrovan.app.free", 10);
        if (nl != null && nl.size() > 0) {
            activity.downloadedThemes.addAll(nl);
            if (activity.downloadedThemes.size() > 0) {
                // One loaded ad is picked at random to become store, the banner shown in the list.
                int index = new Random().nextInt(activity.downloadedThemes.size());
                activity.store = activity.downloadedThemes.get(index);
                InmobiAdHelper.trackEventUrl(activity.currentTheme, activity.store, 120);
            }
        }
        
        // Runs even when no ads came back, so the screen still leaves its loading state.
        activity.checking = true;
        activity.handler.sendEmptyMessage(1);
    }
}
