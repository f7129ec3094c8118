package com.welrovan.app.free;

/**
 * Stand-in for the Facebook-style banner SDK's ad sizes (not available here).
 */
public enum AdSizes {
	BANNER_HEIGHT_90(90);

	public final int height;

	AdSizes(int height) {
		this.height = height;
	}
}
