/*
 * Holds one contact result row, where the type code decides whether a tap searches or dials the
 * number.
 */
package com.welrovan.app.free.widget;

class ContactSearchItem {
	String name;
	String number;
	int type;
	
	final SearchPage page;
	
	ContactSearchItem(SearchPage page){
		this.page = page;
	}
}
