/*
 * Lists activity.apps, reading each app's hidden state from HiddenAppManager on every bind, so the
 * ticks follow the stored state rather than the recycled view. Each checkbox carries its ItemInfo
 * as its tag, which the shared check listener reads.
 */
package com.welrovan.app.free;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.app.free.data.HiddenAppManager;
import com.welrovan.app.free.data.ItemInfo;

/**
 * One row per app of the shown tab: icon, title and a box that is ticked while the app is hidden.
 */
class HideAppAdapter extends BaseAdapter {
    final HideAppActivity activity;

    HideAppAdapter(HideAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.hide_app_item, parent, false);
        }
        ItemInfo item = (ItemInfo) activity.apps.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageBitmap(item.icon);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
        CheckBox box = (CheckBox) convertView.findViewById(R.id.checkbox);
        // Detached first, because otherwise setting a recycled row's state would fire the listener
        // and hide or show an app the user never touched.
        box.setOnCheckedChangeListener(null);
        // Set before the listener is reattached, so a later tick finds this row's item and not the
        // one the view showed before.
        box.setTag(item);
        box.setChecked(HiddenAppManager.getInstance().isHidden(item.activityName));
        box.setOnCheckedChangeListener(activity.checkedListener);
        return convertView;
    }
}
