/*
 * Holds one single-select row's views and its position, stored in the row tag by
 * SingleSelectAdapter and read back by SingleSelectClickListener.
 */
package com.welrovan.app.free;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

class SingleSelectViewHolder {
    public TextView titleView;
    public View iconView;
    public FrameLayout iconFrame;
    public View selectedIcon;
    public Object value;
    final SingleSelectActivity activity;
    
    SingleSelectViewHolder(SingleSelectActivity activity) {
        this.activity = activity;
    }
}
