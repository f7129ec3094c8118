package com.welrovan.app.free.widget;

	/**
	 * Marks the boost view dirty. The redraw is requested only when parentView is set.
	 */
	class InvalidateRunnable implements Runnable {
		@Override
		public void run() {
			updateTask.boostView.dirty = true;
			
			if (updateTask.boostView.parentView != null) {
				updateTask.boostView.parentView.postInvalidate();
			}						
		}
		
		final UpdateProgressThread updateTask;
		
		InvalidateRunnable(UpdateProgressThread updateTask) {
			this.updateTask = updateTask;
		}
	}
