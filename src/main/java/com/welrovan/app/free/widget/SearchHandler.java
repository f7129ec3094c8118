/*
 * Routes each message by its what code, compared against fields of the search view, to an update
 * of that view on the handler's thread. A code of -1 hides the page and resets its text and
 * background. The three result codes cast msg.obj to an ArrayList and pass it to the matching show
 * method. msgClear empties the search text.
 */
package com.welrovan.app.free.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

class SearchHandler extends Handler {
    final SearchPageDragView searchView;
    
    SearchHandler(SearchPageDragView parent)
    {
        this.searchView = parent;
    }

    public void handleMessage(final Message msg)
    {
        if (msg.what == -1) {
            searchView.setVisibility(View.GONE);
            searchView.reset();
            searchView.searchText.setText("");
            searchView.searchBackground.setBackgroundColor(Color.TRANSPARENT);
            Log.i("SearchDrag","setVisibility(View.GONE);");
        }else if(msg.what == searchView.msgMediaResults){
        	ArrayList results = (ArrayList) msg.obj;
            searchView.showMediaResults(results);
        } else if (msg.what == searchView.msgContactResults) {
            ArrayList results = (ArrayList) msg.obj;
            searchView.showContactResults(results);
        } else if (msg.what == searchView.msgHints) {
            ArrayList results = (ArrayList) msg.obj;
            searchView.showHints(results);
        }else if(msg.what == searchView.msgClear){
        	// Any other queued clear messages are dropped first.
        	searchView.handler.removeMessages(searchView.msgClear);
        	searchView.searchText.setText("");
        }

    }
}
