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
        // Old results are cleared first; if no ads come back the list stays empty while ad
        // keeps its last value.
        activity.ads.clear();
        ArrayList<NativeAd> fetched = InmobiAdHelper.fetchAds(activity.userAgent, "YOUR_PLACEMENT_ID", "com.welrovan.app.free", 10);
        if (fetched != null && fetched.size() > 0) {
            activity.ads.addAll(fetched);
            if (activity.ads.size() > 0) {
                // One loaded ad is picked at random as ad, the banner shown in the list.
                int index = new Random().nextInt(activity.ads.size());
                activity.ad = activity.ads.get(index);
                InmobiAdHelper.trackEventUrl(activity.userAgent, activity.ad, 120);
            }
        }
        
        // Runs even when no ads came back, so the screen still leaves its loading state.
        activity.adsLoaded = true;
        activity.handler.sendEmptyMessage(ThemeActivity.MSG_SUCCESS);
    }
}
