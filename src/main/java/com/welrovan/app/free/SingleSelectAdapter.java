/*
 * Feeds a single-choice list whose entries, display mode and selected index come from static
 * fields of SingleSelectActivity. Each row is inflated once and keeps a SingleSelectViewHolder in
 * its tag, which getView refills for the row's position. The row showing the selected index is
 * recorded in activity.holder, and every row gets the activity's shared click listener, which
 * reads that holder back to decide the choice.
 */
package com.welrovan.app.free;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

class SingleSelectAdapter extends BaseAdapter {
    final SingleSelectActivity activity;
    
    SingleSelectAdapter(SingleSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null items array gives an empty list instead of an exception.
        return SingleSelectActivity.items != null ? SingleSelectActivity.items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.single_select_list_item, null);
            
            TextView title = (TextView) convertView.findViewById(R.id.title);
            View icon = convertView.findViewById(R.id.title_icon);
            FrameLayout iconFrame = (FrameLayout) convertView.findViewById(R.id.title_icon_frame);
            View selectIcon = convertView.findViewById(R.id.selected_icon);
            
            SingleSelectViewHolder holder = new SingleSelectViewHolder(activity);
            holder.titleView = title;
            holder.iconView = icon;
            holder.iconFrame = iconFrame;
            holder.selectedIcon = selectIcon;
            
            // The holder saved in the tag lets recycled rows skip the findViewById calls, and the
            // click listener gets it back from the tapped view.
            convertView.setTag(holder);
        }
        
        SingleSelectViewHolder holder = (SingleSelectViewHolder) convertView.getTag();
        
        if (holder != null) {
            // mode 1: color swatches, mode 2: icon with title, otherwise title only
            if (SingleSelectActivity.mode == 1){
                holder.iconFrame.setVisibility(View.VISIBLE);
                // In mode 1 each item must be a string that Color.parseColor accepts; the title
                // text is left unset.
                holder.iconView.setBackgroundColor(Color.parseColor(SingleSelectActivity.items[position]));
            } else if(SingleSelectActivity.mode == 2) {
                holder.iconFrame.setVisibility(View.VISIBLE);
                holder.iconFrame.setBackgroundColor(Color.TRANSPARENT);
                holder.iconView.setBackgroundResource(activity.effectIcons[position]);
                holder.titleView.setText(SingleSelectActivity.items[position]);
            } else {
                holder.titleView.setText(SingleSelectActivity.items[position]);
            }
            
            // The selection mark is set or cleared on every bind because a recycled row may still
            // show it from an earlier position.
            if (position == SingleSelectActivity.selectedIndex) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                activity.holder = holder;
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }
            
            // value carries the row position, which the click listener unboxes as the chosen
            // index.
            holder.value = position;
        }
        convertView.setOnClickListener(activity.clickListener);
        return convertView;
    }
}
