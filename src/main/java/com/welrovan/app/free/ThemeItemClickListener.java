/*
 * Opens ThemeDetailActivity for a tapped theme row, passing the bound ThemeInfo's id under
 * ThemeActivity.themeIdKey and recording a THEME_DETAIL statistic first; a view with no holder tag
 * is ignored.
 */
package com.welrovan.app.free;

import android.content.Intent;
import android.view.View;

import com.welrovan.app.free.utils.AdStatistic;

class ThemeItemClickListener implements View.OnClickListener {
    final ThemeActivity activity;
    
    ThemeItemClickListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ThemeViewHolder holder = (ThemeViewHolder) v.getTag();
        if (holder != null) {
            Intent intent = new Intent(activity, ThemeDetailActivity.class);
            intent.putExtra(ThemeActivity.themeIdKey, holder.item.id);
            AdStatistic.recordEvent("THEME_DETAIL");
            activity.startActivity(intent);
        }
    }
}
