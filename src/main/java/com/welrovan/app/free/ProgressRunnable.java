package com.welrovan.app.free;

class ProgressRunnable implements Runnable {

    final PopBoostActivity activity;
	final int minProgress;
	
	ProgressRunnable(final PopBoostActivity activity, int minProgress) {
		this.activity = activity;
		this.minProgress = minProgress;
	}

	@Override
	public void run() {
		// Lowers progressMax by 3 every 50 ms until it drops below minProgress. For example,
		// starting at 100 with a minimum of 40, it stops at 37.
		while(activity.progressMax >= minProgress) {
			activity.progressMax = activity.progressMax - 3;
			System.out.println(activity.progressMax);
			activity.progressBar.setProgress(activity.progressMax);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Message 0 tells the handler that the countdown finished.
		activity.handler.sendEmptyMessage(0);
	}
}
