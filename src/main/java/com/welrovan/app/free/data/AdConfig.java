package com.welrovan.app.free.data;

/**
 * Whether the theme and wallpaper lists carry a native-ad row, and at which position.
 */
public class AdConfig {
	boolean enabled;
	int position = 3;

	public boolean isAdEnabled() {
		return enabled;
	}

	public int getAdPosition() {
		return position;
	}
}
