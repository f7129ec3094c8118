/*
 * Holds one file result row. A tap uses kind to choose between sharing and opening the file at
 * path, typed by mimeType.
 */
package com.welrovan.app.free.widget;

import java.io.Serializable;

class SearchFileItem implements Serializable{
	int kind;
	String title;
	String subtitle;
	String path;
	String mimeType;
	int count;
	
	final SearchPage page;
	
	SearchFileItem(SearchPage page){
		this.page = page;
	}
}
