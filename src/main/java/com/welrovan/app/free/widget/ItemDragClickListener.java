/*
 * Handles a tap on a hint row in the drag view by passing the row's SearchHint title to
 * openResult. Rows without a tag are ignored, and no event is recorded.
 */
package com.welrovan.app.free.widget;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

class ItemDragClickListener implements OnClickListener{
	
	final SearchPageDragView view;
	
	ItemDragClickListener(SearchPageDragView view){
		this.view = view;
	}

	public void onClick(View item) {
		SearchHint searchItem = (SearchHint)item.getTag();
		Log.v("onclickItem", ">>>>");
		if(searchItem != null){
			view.openResult(searchItem.title);
		}
	}
}
