/*
 * Searches the list source for the stored query and posts the result list to the page's handler
 * under msgListResults, which hands it to the page for display.
 */
package com.welrovan.app.free.widget;

import android.os.Message;

import java.util.ArrayList;

class ListSearchRunnable implements Runnable{
	
	final SearchPage page;
	final String query;
	
	
	ListSearchRunnable(SearchPage page, String query){
		this.page = page;
		this.query = query;
	}

	public void run() {
		ArrayList list = page.searchList(query);
		Message message = new Message();
		message.what = page.msgListResults;
		message.obj = list;
		page.handler.sendMessage(message);
	}
}
