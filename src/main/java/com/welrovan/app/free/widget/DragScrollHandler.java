/*
 * Message 3 drives a scroll on the owner: each pass moves it to the scroller's x, invalidates and
 * reposts after 20 ms. When the scroller finishes, the dragged item goes to onDrop.
 */
package com.welrovan.app.free.widget;

import android.os.Handler;
import android.os.Message;

class DragScrollHandler extends Handler {

	final DragingLayer owner;

	DragScrollHandler(DragingLayer owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 3: {
			if (!owner.scrolling) {

			} else {
				if (!owner.scroller.isFinished()) {
					if (owner.scroller.computeScrollOffset()) {
						int x = owner.scroller.getCurrX();
							owner.moveTo(x);
					}

					owner.invalidate();
					// Pending ticks are removed first, so only one is queued at a time.
					owner.handler.removeMessages(3);
					owner.handler.sendEmptyMessageDelayed(3, 20L);
				} else {
					owner.scrolling = false;
					owner.dropListener.onDrop(owner.draggedItem);
					owner.draggedItem = null;
				}
			}
		}
			break;
		}
	}
}
