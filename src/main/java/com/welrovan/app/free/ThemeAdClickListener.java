/*
 * Opens the ad banner's landing page when the ad row in the theme list is tapped, after recording
 * an AD_THEME_BANNER statistic and sending the ad's click tracking event.
 */
package com.welrovan.app.free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welrovan.app.free.data.InmobiAdHelper;
import com.welrovan.app.free.utils.AdStatistic;

class ThemeAdClickListener implements View.OnClickListener {
    final ThemeActivity activity;
    
    ThemeAdClickListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A view without a holder tag is ignored, so neither the statistic nor the tracking event
        // is sent.
        ThemeAdViewHolder holder = (ThemeAdViewHolder) v.getTag();
        if (holder != null) {
            AdStatistic.recordEvent("AD_THEME_BANNER");
            // The click is counted even with no ad; only a loaded ad opens its landing page.
            if (activity.ad != null) {
                InmobiAdHelper.trackEventUrl(activity.userAgent, activity.ad, 8);
                Uri uri = Uri.parse(activity.ad.landingPage);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(viewIntent);
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
