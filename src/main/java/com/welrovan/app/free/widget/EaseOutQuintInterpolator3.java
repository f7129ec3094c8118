package com.welrovan.app.free.widget;

import android.view.animation.Interpolator;

final class EaseOutQuintInterpolator3 implements Interpolator {
    public float getInterpolation(float t) {
        // Ease-out quint: f(0) = 0, f(1) = 1, and f(0.5) = 0.96875.
        t -= 1.0f;
        return t * t * t * t * t + 1;
    }
}
