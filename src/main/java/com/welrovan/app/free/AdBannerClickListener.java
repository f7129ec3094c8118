/*
 * Handles a tap on the ad row of the online wallpaper list. It reads the AdViewHolder from the
 * tapped view's tag, reports event 8 for that ad through InmobiAdHelper and records a statistic.
 * It then opens the ad's landing page with an ACTION_VIEW intent.
 */
package com.welrovan.app.free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welrovan.app.free.data.InmobiAdHelper;
import com.welrovan.app.free.utils.AdStatistic;

class AdBannerClickListener implements View.OnClickListener {

    final WallpaperActivityOnline activity;

    AdBannerClickListener(WallpaperActivityOnline theActivity) {
        this.activity = theActivity;
    }

    @Override
    public void onClick(View v) {
        // WallpaperOnlineAdapter tags ad rows with their AdViewHolder. A missing holder or unbound
        // ad makes the tap do nothing.
        AdViewHolder holder = (AdViewHolder) v.getTag();
        if (holder != null && holder.ad != null) {
            InmobiAdHelper.trackEventUrl(activity.userAgent, holder.ad, 8);
            AdStatistic.recordEvent("AD_WALLPAPER_BANNER");
            Uri uri = Uri.parse(holder.ad.landingPage);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);

            // The list is refreshed after the landing page is launched.
            activity.adapter.notifyDataSetChanged();
        }
    }
}
