/*
 * Handles a tap on a suggestion row by passing the tag's SearchItem value to openResult. Rows
 * without a tag are ignored, and no event is recorded.
 */
package com.welrovan.app.free.widget;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

class SearchItemClickListener implements OnClickListener{
	
	final SearchPage page;
	
	SearchItemClickListener(SearchPage page){
		this.page = page;
	}

	public void onClick(View item) {
		SearchItem searchItem = (SearchItem)item.getTag();
		Log.v("onclickItem", ">>>>");
		if(searchItem != null){
			page.openResult(searchItem.value);
		}
	}
}
