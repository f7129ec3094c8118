/*
 * Posted by CleanMemoryThread once cleanMemory returns, so message 4 goes out from the handler's
 * thread after cleanResult is set.
 */
package com.welrovan.app.free.widget;

	/**
	 * Reports the end of memory cleaning as message 4.
	 */
	class CleanMemoryDoneRunnable implements Runnable {
		@Override
		public void run() {																					
			cleanThread.boostView.handler.sendEmptyMessage(4);
		}
		
		final CleanMemoryThread cleanThread;
		
		CleanMemoryDoneRunnable(CleanMemoryThread cleanThread) {
			this.cleanThread = cleanThread;
		}
	}
