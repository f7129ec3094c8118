/*
 * Opens ThemeDetailActivity for a tapped row of ThemeLocalDownloadActivity, putting the holder's
 * theme id under the activity's themeIdKey and recording a THEME_DETAIL statistic before starting;
 * a view without a holder tag is ignored.
 */
package com.welrovan.app.free;

import android.content.Intent;
import android.view.View;

import com.welrovan.app.free.utils.AdStatistic;

class ThemeLocalItemClickListener implements View.OnClickListener {
    final ThemeLocalDownloadActivity activity;
    
    ThemeLocalItemClickListener(ThemeLocalDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ThemeLocalViewHolder holder = (ThemeLocalViewHolder) v.getTag();
        if (holder != null) {
            Intent intent = new Intent(activity,ThemeDetailActivity.class);
            intent.putExtra(activity.themeIdKey, holder.theme.id);
            AdStatistic.recordEvent("THEME_DETAIL");
            activity.startActivity(intent);
        }
    }
}
