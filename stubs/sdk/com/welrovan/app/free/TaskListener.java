package com.welrovan.app.free;

/**
 * Stand-in for the Facebook-style banner SDK's ad listener (not available here).
 */
public interface TaskListener {
	void onStarted(CallableTask task);

	void onResult(CallableTask task, TaskResult result);

	void onFinished(CallableTask task);
}
