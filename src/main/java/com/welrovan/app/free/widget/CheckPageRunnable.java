package com.welrovan.app.free.widget;

	/**
	 * Reports the end of memory cleaning as message 4.
	 */
	class CheckPageRunnable implements Runnable {
		@Override
		public void run() {																					
			loadTask.boostView.handler.sendEmptyMessage(4);
		}
		
		final LoadTaskThread loadTask;
		
		CheckPageRunnable(LoadTaskThread loadTask) {
			this.loadTask = loadTask;
		}
	}
