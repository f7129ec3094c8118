package com.welrovan.app.free.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

class FolderEditorActionListener implements OnEditorActionListener {

	final FolderLayer owner;

	FolderEditorActionListener(FolderLayer owner) {
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the DONE action is consumed. The folder's close is posted before the editor closes, so it
		// runs on a later handler pass.
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE: {
			owner.handler.sendEmptyMessage(4);
			owner.closeEditor();
			handled = true;
			break;
		}
		default:
			break;

		}
		return handled;
	}

}
