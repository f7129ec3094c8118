package com.welrovan.app.free;

/**
 * Stand-in for the Facebook-style banner SDK's load result (not available here): the stand-ins
 * only ever report NO_FILL.
 */
public class TaskResult {
	public static final TaskResult NO_FILL = new TaskResult(1001, "No fill");

	public final int code;
	public final String message;

	public TaskResult(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
