/*
 * Implements ActionListener for the drag view with all three callbacks empty, so a task's start,
 * result and completion trigger no action here.
 */
package com.welrovan.app.free.widget;

import com.welrovan.app.free.ActionListener;
import com.welrovan.app.free.LaunchTask;
import com.welrovan.app.free.TaskResult;

class SearchDragTaskListener implements ActionListener{
	
	final SearchPageDragView view;
	
	SearchDragTaskListener(SearchPageDragView view){
		this.view = view;
	}

	@Override
	public void onTaskStarted(LaunchTask task) {
		
	}

	@Override
	public void onTaskResult(LaunchTask task, TaskResult result) {
		
	}

	@Override
	public void onTaskCompleted(LaunchTask task) {
		
	}
}
