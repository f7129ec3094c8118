/*
 * Eases out by returning (input-1)^5+1, so 0 maps to 0, 0.5 to 0.96875, and 1 to 1.
 */
package com.welrovan.app.free.widget;

import android.view.animation.Interpolator;

final class EaseOutQuartInterpolator implements Interpolator {
	
	@Override
	public float getInterpolation(float input) {
		float t = input - 1.0F;
		return t * (t * t * t * t) + 1.0F;
	}
}
