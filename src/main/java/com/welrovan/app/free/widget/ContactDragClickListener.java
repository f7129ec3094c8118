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
			AdStatistic.recordEvent("MEDIA_SEARCH");
			// Type 1 opens the number as a search result. Otherwise the number is dialed with
			// ACTION_CALL, which needs CALL_PHONE.
			if(searchItem.type == 1){
				view.openResult(searchItem.number);
			}else{
				Uri uri = Uri.parse("tel:" + searchItem.number);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				view.getContext().startActivity(intent);
			}
		}
	}
}
