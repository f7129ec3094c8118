/*
 * Holds one suggestion row; a tap passes value, not label, to openResult.
 */
package com.welrovan.app.free.widget;

class SearchItem{
	String label;
	String value;
	
	final SearchPage page;
	
	SearchItem(SearchPage page){
		this.page = page;
	}
}
