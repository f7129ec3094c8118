package com.welrovan.app.free.widget;

import android.os.Message;

import java.util.ArrayList;

/**
 * Runs queries of types 1 and 2 and posts one combined list as msgMediaResults, with type 1 results
 * first.
 */
class SearchQueryTask implements Runnable {
    final SearchPageDragView searchView;
    final String searchword;
    
    SearchQueryTask(SearchPageDragView parent, String s)
    {
        this.searchView = parent;
        this.searchword = s;
    }

    public void run()
    {
    	// results of both query kinds go into one list
    	ArrayList list = searchView.queryByType(searchView.getContext(), 1, searchword);
    	// queryByType must return a non-null list that can grow.
    	list.addAll(searchView.queryByType(searchView.getContext(), 2, searchword));
    	Message msg = new Message();
    	msg.what = searchView.msgMediaResults;
    	msg.obj = list;
    	searchView.handler.sendMessage(msg);
    }
}
