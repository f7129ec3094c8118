package com.welrovan.app.free;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ResolveViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    
    public ResolveViewHolder(View view) {
        // The icon view uses the platform "icon" id looked up by name. text1 and text2 are
        // platform ids.
        int iconID = ResolverActivity.resources.getIdentifier("icon", "id", "android");
        title = (TextView) view.findViewById(android.R.id.text1);
        subtitle = (TextView) view.findViewById(android.R.id.text2);
        icon = (ImageView) view.findViewById(iconID);
    }
}
