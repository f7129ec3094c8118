package com.welrovan.app.free.widget;

import android.view.animation.Interpolator;

final class EaseOutQuintInterpolator2 implements Interpolator {
    public EaseOutQuintInterpolator2() {
    }

    /**
     * Same curve as EaseOutQuintInterpolator: 1 + (t-1)^5, so 0.5 maps to 0.96875.
     */
    public float getInterpolation(float paramFloat) {
        float f = -1.0F + paramFloat;
        return 1.0F + f * (f * (f * (f * f)));
    }
}
