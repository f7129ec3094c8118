/*
 * Caches the views of one theme grid cell and the ThemeInfo last bound to it, so a recycled cell
 * is rebound without new view lookups.
 */
package com.welrovan.app.free;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrovan.app.free.data.ThemeInfo;

class ThemeLocalViewHolder {
    public ImageView thumbnail;
    public ThemeInfo theme;
    public RelativeLayout imageLayout;
    public RelativeLayout buttonLayout;
    public RelativeLayout useThemeButton;
    public RelativeLayout usingThemeButton;
    final ThemeLocalDownloadActivity activity;
    ThemeLocalViewHolder(ThemeLocalDownloadActivity theActivity){
    	activity = theActivity;
    }
}
