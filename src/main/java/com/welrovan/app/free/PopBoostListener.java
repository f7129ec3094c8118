package com.welrovan.app.free;

/**
 * All callbacks are empty, so task start, result and finish are ignored.
 */
class PopBoostListener implements TaskListener {
    
    final PopBoostActivity activity;

    PopBoostListener(final PopBoostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinished(CallableTask callableTask) {
		
	}
	
	@Override
	public void onStarted(CallableTask callableTask) {
		
	}
	
	@Override
	public void onResult(CallableTask callableTask, TaskResult result) {
	}
}
