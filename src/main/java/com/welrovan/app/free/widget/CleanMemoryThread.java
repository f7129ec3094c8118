/*
 * Runs TaskUtil.cleanMemory with BoostView's context away from the main thread, then hands
 * completion to BoostView's handler.
 */
package com.welrovan.app.free.widget;

import com.welrovan.app.free.utils.TaskUtil;

	/**
	 * Cleans memory off the main thread, stores the result as cleanResult, then posts message 4
	 * through the handler.
	 */
	class CleanMemoryThread extends Thread {
		final BoostView boostView;

		CleanMemoryThread(BoostView boostView) {
			this.boostView = boostView;
		}
		
		@Override
		public void run() {
			// Written before the post, so the result is in place when message 4 arrives.
			boostView.cleanResult = TaskUtil.cleanMemory(boostView.context);
			boostView.handler.post(new CleanMemoryDoneRunnable(this));
		}
		
	}
