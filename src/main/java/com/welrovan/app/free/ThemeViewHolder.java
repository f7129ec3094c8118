/*
 * Holds one theme row's title, preview, like and download count views and the ThemeInfo bound to
 * it, which ThemeItemClickListener reads on tap.
 */
package com.welrovan.app.free;

import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.app.free.data.ThemeInfo;

class ThemeViewHolder {
    final ThemeActivity activity;
    
    ThemeViewHolder(ThemeActivity activity) {
        this.activity = activity;
    }
    
    public TextView titleText;
    public ImageView picture;
    public TextView heartText;
    public TextView downloadText;
    public ThemeInfo item;
}
