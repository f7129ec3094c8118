/*
 * Handles a tap on a contact row whose tag holds a ContactSearchItem. Each tap is counted as a
 * media-search event. Type 1 then passes the number to openResult, and any other type dials it
 * with ACTION_CALL.
 */
package com.welrovan.app.free.widget;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.welrovan.app.free.utils.AdStatistic;

class ContactItemClickListener implements OnClickListener {
	
	final SearchPage page;
	
	ContactItemClickListener(SearchPage page){
		this.page = page;
	}

	public void onClick(View item) {
		ContactSearchItem searchItem = (ContactSearchItem)item.getTag();
		Log.v("onclickItem", ">>>>");
		// A row without a tag does nothing and records no event.
		if(searchItem != null){
			AdStatistic.recordEvent("MEDIA_SEARCH");
			if(searchItem.type == 1){
				page.openResult(searchItem.number);
			}else{
				Uri uri = Uri.parse("tel:" + searchItem.number);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				page.getContext().startActivity(intent);
			}
		}
	}
}
