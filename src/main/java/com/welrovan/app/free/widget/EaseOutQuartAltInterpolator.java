/*
 * Eases an animation out so it starts fast and slows near the end; input 0.5 already yields
 * 0.96875.
 */
package com.welrovan.app.free.widget;

import android.view.animation.Interpolator;

final class EaseOutQuartAltInterpolator implements Interpolator {

	// Math.pow(x - 1, 5) + 1
	@Override
	public float getInterpolation(float input) {
		float t = input - 1.0F;
		return t * (t * t * t * t) + 1.0F;
	}
}
