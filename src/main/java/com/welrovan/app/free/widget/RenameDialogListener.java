/*
 * Applies a rename from a dialog's text field to the layer's selected item. A non-empty entry
 * updates both the shown title and the stored title and saves the item; an empty entry or no
 * selection changes nothing. Any button routed here acts the same, since which is not checked, and
 * the menu is hidden either way.
 */
package com.welrovan.app.free.widget;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameDialogListener implements DialogInterface.OnClickListener {
	
	final Touch3DLayer layer;
	EditText input;
	

	RenameDialogListener ( Touch3DLayer layer,EditText input){
		this.layer = layer;
		this.input = input;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (input.getText().toString() != null && !input.getText().toString().equals("") &&
				layer.selectItem != null && layer.selectItem.getItemInfo() != null) { 
			layer.selectItem.setTitle(input.getText().toString());
			com.welrovan.app.free.data.ItemInfo item = layer.selectItem.getItemInfo();
			if(item != null){
				item.title = input.getText().toString();
				com.welrovan.app.free.data.ItemInfo.saveItem(layer.getContext(), item);
			}
			
		}
		layer.hideMenu();
	}


}
