/*
 * Maps animation progress t to 1 - (1 - t)^5, so motion starts fast and eases into 1; for example,
 * t = 0.5 gives 0.96875.
 */
package com.welrovan.app.free.widget;

import android.view.animation.Interpolator;

final class DecelerateQuintInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		input = input - 1;
		return input*(input*input*input*input) + 1;
	}
}
