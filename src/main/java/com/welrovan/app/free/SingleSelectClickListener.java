/*
 * Handles a tap on a single-select row: it reads the row's holder from the tag, moves the
 * selection mark to that row if it is not already the recorded one, reports the holder's value to
 * the static listener when one is set, and closes the activity.
 */
package com.welrovan.app.free;

import android.view.View;

class SingleSelectClickListener implements View.OnClickListener {
    final SingleSelectActivity activity;
    
    SingleSelectClickListener(SingleSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SingleSelectViewHolder h = (SingleSelectViewHolder) v.getTag();
        if (activity.holder == h) {
            if (SingleSelectActivity.listener != null) {
                // value is the row position stored by SingleSelectAdapter, boxed as an Integer.
                int value = (Integer) activity.holder.value;
                SingleSelectActivity.listener.onOptionSelected(value);
            }
            activity.finish();
        } else {
            if (activity.holder != null) {
                activity.holder.selectedIcon.setVisibility(View.INVISIBLE);
            }
            activity.holder = h;
            activity.holder.selectedIcon.setVisibility(View.VISIBLE);
            
            if (SingleSelectActivity.listener != null) {
                int value = (Integer) activity.holder.value;
                SingleSelectActivity.listener.onOptionSelected(value);
            }
            activity.finish();
        }
    }
}
