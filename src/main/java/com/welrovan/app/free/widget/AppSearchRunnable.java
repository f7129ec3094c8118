/*
 * Searches apps for the stored query and posts the resulting list to the page's handler under
 * msgAppResults, so displaying the results is left to that handler rather than to run.
 */
package com.welrovan.app.free.widget;

import android.os.Message;

import java.util.ArrayList;

class AppSearchRunnable implements Runnable{
	
	final SearchPage page;
	final String query;
	
	AppSearchRunnable(SearchPage page, String query){
		this.page = page;
		this.query = query;
	}

	public void run() {
		ArrayList list = page.searchApps(query);
		Message message = new Message();
		message.what = page.msgAppResults;
		message.obj = list;
		page.handler.sendMessage(message);
	}

}
