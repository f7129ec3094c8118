package com.welrovan.app.free.widget;

/**
 * Interface definition for callbacks to be invoked when pull-to-refresh should
 * be initiated.
 */
public interface RefreshListener {

	/**
	 * Called when pull-to-refresh should be initiated.
	 */
	void onRefresh();

}
