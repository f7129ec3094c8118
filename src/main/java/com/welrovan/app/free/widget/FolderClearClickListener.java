/*
 * On any click, sets the owner folder layer's editText to empty text; the clicked view is ignored.
 */
package com.welrovan.app.free.widget;

import android.view.View;
import android.view.View.OnClickListener;

class FolderClearClickListener implements OnClickListener {

	final FolderLayer owner;

	FolderClearClickListener(FolderLayer owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.editText.setText("");

	}

}
