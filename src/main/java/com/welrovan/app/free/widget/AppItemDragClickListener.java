/*
 * Starts an app picked from the search results. The launch is recorded with AppDataManager first.
 * Built-in items go through ItemInfo.launchItem with the search view's context. Every other item
 * is started by an explicit component intent built from its packageName and activityName.
 */
package com.welrovan.app.free.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.utils.AdStatistic;

/**
 * Launches the ItemInfo stored in the clicked view's tag, and ignores views whose tag is null.
 * Any other tag type throws ClassCastException.
 */
class AppItemDragClickListener implements View.OnClickListener {
    final SearchPageDragView searchView;
    
    AppItemDragClickListener(SearchPageDragView parent)
    {
        this.searchView = parent;
    }

    public void onClick(View view)
    {
    	ItemInfo info = (ItemInfo) view.getTag();
    	if (info != null){
    		AdStatistic.recordEvent("APP_SEARCH");
            // The launch is recorded before the start is tried, so it counts even when the start
            // below fails.
            AppDataManager.getInstance().recordLaunch(info);
            Intent intent = new Intent();
            if(info.isBuiltIn){
                ItemInfo.launchItem(searchView.context, info);
            } else {
                // Naming package and activity directly targets that one component instead of
                // resolving an action.
                intent.setClassName(info.packageName, info.activityName);
                // NEW_TASK is required when starting an activity from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                if (intent != null) {
                    try {
                        searchView.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // the app was removed after the results were built
                        e.printStackTrace();
                    }
                }
            }
    	}
        return;
    }
}
