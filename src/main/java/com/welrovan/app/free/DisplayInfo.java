package com.welrovan.app.free;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One row of the resolver list. icon starts null and is filled in later by IconLoaderTask.
 */
final class DisplayInfo {
    ResolveInfo resolveInfo;
    CharSequence label;
    CharSequence subtitle;
    Drawable icon;
    Intent intent;

    final ResolverActivity activity;

    DisplayInfo(final ResolverActivity activity,
            ResolveInfo ri,
            CharSequence label,
            CharSequence sub,
            Intent intent) {
    	this.activity = activity;
        resolveInfo = ri;
        this.label = label;
        subtitle = sub;
        this.intent = intent;
    }
}
