package com.welrovan.app.free.widget;

import com.welrovan.app.free.utils.TaskUtil;

	/**
	 * Copies TaskUtil's memoryPercent into percent. A redraw is posted only when the value changed
	 * and parentView is not animating.
	 */
	class UpdateProgressThread extends Thread {		
		final BoostView boostView;

		UpdateProgressThread(BoostView boostView) {
			this.boostView = boostView;
		}

		@Override
		public void run() {
			
			//Update View
			if (boostView.percent != TaskUtil.getInstance().memoryPercent) {
				boostView.percent = TaskUtil.getInstance().memoryPercent;
				
				if (!boostView.parentView.isAnimating()) {
					boostView.handler.post(new InvalidateRunnable(this));
				}
			}
		}
	}
