/*
 * Runs two file searches for the same query, kinds 1 and 2, joins them into one list and sends it
 * to the page's handler under msgFileResults.
 */
package com.welrovan.app.free.widget;

import android.os.Message;

import java.util.ArrayList;

class CombinedSearchRunnable implements Runnable{
	
	final SearchPage page;
	final String query;
	
	CombinedSearchRunnable(SearchPage page, String query){
		this.page = page;
		this.query = query;
	}

	public void run() {
		ArrayList list = page.searchFiles(page.getContext(), 1, query);
		// Kind 2 results are appended after kind 1, so the list keeps that order.
		list.addAll(page.searchFiles(page.getContext(), 2, query));
		Message message = new Message();
		message.what = page.msgFileResults;
		message.obj = list;
		page.handler.sendMessage(message);
	}

}
