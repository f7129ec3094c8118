/*
 * Thread that runs the activity's loadOnlineThemes with the given context on itself once started.
 */
package com.welrovan.app.free;

import android.content.Context;

class ThemeInitThread extends Thread {
    final ThemeActivity activity;
    final Context context;
    
    ThemeInitThread(ThemeActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
    
    @Override
    public void run() {
        activity.loadOnlineThemes(context);
    }
}
