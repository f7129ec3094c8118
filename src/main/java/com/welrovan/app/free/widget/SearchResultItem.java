/*
 * Data holder for one search hit: its kind, media type, MIME type, path, name and label, plus its
 * parent view.
 */
package com.welrovan.app.free.widget;

import java.io.Serializable;

class SearchResultItem implements Serializable {
    final SearchPageDragView searchView;

	int kind;
	int mediaType;
	String mimeType;
	String path;
	String name;
	String label;
	
	SearchResultItem(SearchPageDragView parent){
		this.searchView = parent;
	}
}
