package com.welrovan.app.free.widget;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.welrovan.app.free.utils.AdStatistic;

class ContactDragClickListener implements OnClickListener {
	
	final SearchPageDragView view;
	
	ContactDragClickListener(SearchPageDragView view){
		this.view = view;
	}

	public void onClick(View item) {
		SearchEntry searchItem = (SearchEntry)item.getTag();
		Log.v("onclickItem", ">>>>");
		if(searchItem != null){
			AdStatistic.openAdLink("MEDIA_SEARCH");
			// A count of 1 opens packageName as a search result. Otherwise packageName is dialed
			// with ACTION_CALL, which needs CALL_PHONE.
			if(searchItem.count == 1){
				view.openResult(searchItem.packageName);
			}else{
				Uri uri = Uri.parse("tel:" + searchItem.packageName);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				view.getContext().startActivity(intent);
			}
		}
	}
}
