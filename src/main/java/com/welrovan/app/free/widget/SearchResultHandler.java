/*
 * Routes messages from the search runnables by their what code. Each results message passes the
 * ArrayList carried in obj to the matching show method on the page. A clear-text message empties
 * the search box.
 */
package com.welrovan.app.free.widget;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class SearchResultHandler extends Handler{
	
	final SearchPage page;
	
	SearchResultHandler(SearchPage page){
		this.page = page;
	}
	
	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		if(msg.what == page.msgFileResults){
			ArrayList items = (ArrayList)msg.obj;
			page.showFileResults(items);
		}
		else if(msg.what == page.msgAppResults){
			ArrayList items = (ArrayList)msg.obj;
			page.showAppResults(items);
		}
		else if(msg.what == page.msgListResults){
			ArrayList items = (ArrayList)msg.obj;
			page.showListResults(items);
		}
		else if(msg.what == page.msgClearText){
			// Other clear-text messages still queued are dropped, so the box is emptied once
			// rather than again later.
			page.handler.removeMessages(page.msgClearText);
			page.searchText.setText("");
		}
	}	
}
