package com.welrovan.app.free.widget;

import android.os.Handler;
import android.os.Message;

class FolderHandler extends Handler {

	final FolderLayer owner;

	FolderHandler(FolderLayer owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Message 4 is posted when title editing finishes; it closes the folder through the callback if
		// one is set.
		case 4:
			if (owner.callback != null) {
				owner.callback.closeFolder();
			}
			break;
		default:
			break;
		}
	}

}
