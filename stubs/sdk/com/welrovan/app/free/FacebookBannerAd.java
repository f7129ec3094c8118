package com.welrovan.app.free;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook-style banner SDK's banner view (not available here): an empty view;
 * load() gets no ad and tells the listener so (started, result NO_FILL, finished).
 */
public class FacebookBannerAd extends FrameLayout {
	private final String placementId;
	private final AdSizes size;
	private TaskListener listener;
	private ActionListener actionListener;

	public FacebookBannerAd(Context context, String placementId, AdSizes size) {
		super(context);
		this.placementId = placementId;
		this.size = size;
	}

	public void setAdListener(TaskListener l) {
		listener = l;
	}

	public void setAdListener(ActionListener l) {
		actionListener = l;
	}

	public void load() {
		if (actionListener != null) {
			LaunchTask launch = new LaunchTask(placementId);
			actionListener.onTaskStarted(launch);
			actionListener.onTaskResult(launch, TaskResult.NO_FILL);
			actionListener.onTaskCompleted(launch);
		}
		if (listener == null) {
			return;
		}
		CallableTask task = new CallableTask(placementId);
		listener.onStarted(task);
		listener.onResult(task, TaskResult.NO_FILL);
		listener.onFinished(task);
	}
}
