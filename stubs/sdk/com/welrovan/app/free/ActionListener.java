package com.welrovan.app.free;

/**
 * Stand-in for an outside ad SDK's listener (not available here).
 */
public interface ActionListener {
	void onTaskStarted(LaunchTask task);

	void onTaskResult(LaunchTask task, TaskResult result);

	void onTaskCompleted(LaunchTask task);
}
