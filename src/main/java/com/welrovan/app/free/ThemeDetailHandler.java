/*
 * Applies the results of the theme detail's background download and like requests on the handler's
 * thread, updating the activity's state and views.
 */
package com.welrovan.app.free;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welrovan.app.free.utils.PreferenceUtils;

class ThemeDetailHandler extends Handler {
    final ThemeDetailActivity activity;
    
    ThemeDetailHandler(ThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case ThemeDetailActivity.MSG_DOWNLOADED:
            // Clearing downloading, then installing, refreshing and applying puts the downloaded
            // theme into use in that order.
            activity.downloading = false;
            activity.installTheme();
            activity.refreshTheme();
            activity.applyTheme();
            break;
        case ThemeDetailActivity.MSG_ERROR:
        case ThemeDetailActivity.MSG_DOWNLOAD_FAILED:
            Toast.makeText(activity, "Download failed!", Toast.LENGTH_LONG).show();
            // The download is over, so the button leaves its downloading state for a retry.
            activity.downloading = false;
            activity.updateButtonState();
            break;
        case ThemeDetailActivity.MSG_LIKED:
            // Marks the theme as liked in preferences under its id plus "|like"; an id of abc
            // gives the key abc|like.
            PreferenceUtils.putBoolean(activity, activity.theme.id + "|like", true);
            activity.likeButton.setImageResource(R.drawable.heart_blue_2);
            Toast.makeText(activity, R.string.like_success, Toast.LENGTH_SHORT).show();
            activity.canLike = true;
            break;
        }
    }
}
