/*
 * Runs the drag view's search for the stored query and posts the result list to the view's handler
 * under msgSearchResults, so the results are shown from that handler rather than from run.
 */
package com.welrovan.app.free.widget;

import android.os.Message;

import java.util.ArrayList;

class SearchDragRunnable implements Runnable{
	
	final SearchPageDragView view;
	final String query;
	
	SearchDragRunnable(SearchPageDragView view, String query){
		this.view = view;
		this.query = query;
	}

	public void run() {
		ArrayList list = view.search(query);
		Message message = new Message();
		message.what = view.msgSearchResults;
		message.obj = list;
		view.handler.sendMessage(message);
	}

}
