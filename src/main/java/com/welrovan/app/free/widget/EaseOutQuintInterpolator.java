/*
 * Eases animation progress with 1 + (input - 1)^5, moving fast at first and slowing to rest at 1.
 */
package com.welrovan.app.free.widget;

import android.view.animation.Interpolator;

final class EaseOutQuintInterpolator implements Interpolator {
    public EaseOutQuintInterpolator() {
    }

    public float getInterpolation(float input) {
        float f = -1.0F + input;
        // Input 0.5 gives f = -0.5 and f^5 = -0.03125, so the result is 0.96875.
        return 1.0F + f * (f * (f * (f * f)));
    }
}
