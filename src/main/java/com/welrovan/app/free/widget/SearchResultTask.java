/*
 * Looks up contacts for one fixed search word and posts the list through the view's handler. The
 * lookup can therefore run on any thread, while the display happens on the handler's thread.
 */
package com.welrovan.app.free.widget;

import android.os.Message;

import java.util.ArrayList;

/**
 * Posts the searchContacts results as msgContactResults, which end up in showContactResults.
 */
class SearchResultTask implements Runnable {
    final SearchPageDragView searchView;
    final String searchword;
    
    SearchResultTask(SearchPageDragView parent, String s)
    {
        this.searchView = parent;
        this.searchword = s;
    }

    public void run()
    {
    	ArrayList list = searchView.searchContacts(searchword);
    	Message msg = new Message();
    	msg.what = searchView.msgContactResults;
    	msg.obj = list;
    	searchView.handler.sendMessage(msg);
    }
}
