/*
 * Holds the native-ad settings for the lists. Both fields are read from the preferences when the
 * object is built, and AdLoadTask later overwrites them in memory and in storage.
 */
package com.welrovan.app.free.data;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.utils.PreferenceUtils;

/**
 * Whether the theme and wallpaper lists carry a native-ad row, and at which position: as the last
 * fetch of the ad configuration stored them.
 */
public class AdConfig {
	/**
	 * Same keys are written by AdLoadTask, which links the two classes through the preferences.
	 */
	static final String ENABLED_KEY = "NativeAdEnabled";
	static final String POSITION_KEY = "NativeAdPosition";

	/**
	 * Until a fetch has stored values, ads are off and the position defaults to 3.
	 */
	boolean enabled = PreferenceUtils.getBoolean(LaucherApplication.getInstance(), ENABLED_KEY, false);
	int position = PreferenceUtils.getInt(LaucherApplication.getInstance(), POSITION_KEY, 3);

	public boolean isAdEnabled() {
		return enabled;
	}

	public int getAdPosition() {
		return position;
	}
}
