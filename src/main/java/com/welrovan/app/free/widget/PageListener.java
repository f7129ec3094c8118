/*
 * Callback for page switches and in-progress page scroll offsets.
 */
package com.welrovan.app.free.widget;

public interface PageListener {
	/**
	 * 当页面切换时
	 */
	void onPageChanged(int position);

	/**
	 * 页面滚动时
	 */
	void onPageScrolled(int position, float offset);
}
