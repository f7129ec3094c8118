/*
 * Holds a type, name and number, tied to its SearchPageDragView.
 */
package com.welrovan.app.free.widget;

class SearchEntry {
    final SearchPageDragView searchView;
    int type;
    String name;
    String number;
    
    SearchEntry(SearchPageDragView parent)
    {
        this.searchView = parent;
    }
}
