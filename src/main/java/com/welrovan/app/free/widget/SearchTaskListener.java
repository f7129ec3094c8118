/*
 * Implements ActionListener for the search page with all three callbacks empty, so a task's start,
 * result and completion trigger no action here.
 */
package com.welrovan.app.free.widget;

import com.welrovan.app.free.ActionListener;
import com.welrovan.app.free.LaunchTask;
import com.welrovan.app.free.TaskResult;

class SearchTaskListener implements ActionListener{
	
	final SearchPage page;
	
	SearchTaskListener(SearchPage page){
		this.page = page;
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
