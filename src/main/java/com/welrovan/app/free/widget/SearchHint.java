/*
 * Holds a title and summary pair, tied to its SearchPageDragView.
 */
package com.welrovan.app.free.widget;

class SearchHint {
    String summary;
    String title;
    final SearchPageDragView searchView;
    
    SearchHint(SearchPageDragView parent)
    {
        this.searchView = parent;
    }
}
