package com.welrovan.app.free.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.utils.AdStatistic;

class AppItemClickListener implements OnClickListener {
	
	final SearchPage page;
	
	AppItemClickListener(SearchPage page){
		this.page = page;
	}

	public void onClick(View item) {
		ItemInfo info = (ItemInfo)item.getTag();
		if(info != null){
			AdStatistic.recordEvent("APP_SEARCH");
			// The launch is recorded before either path starts, so a start that fails is still
			// counted. An app removed after the results were built starts nothing.
			AppDataManager.getInstance().recordLaunch(info);
			Intent intent = new Intent();
			if(info.isBuiltIn){
				ItemInfo.launchItem(page.launcher, info);
			}else{
				// Uses an explicit component from the item. NEW_TASK lets the start work from a
				// non-Activity context.
				intent.setClassName(info.packageName, info.activityName);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    if(intent != null){
					try {
						page.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}	
		}	
	}
}
