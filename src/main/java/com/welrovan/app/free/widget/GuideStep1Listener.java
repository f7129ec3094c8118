/*
 * Chains the guide's fades: when step 1's fade-in ends, it starts step 2's fade on the same
 * overlay. The repeat and start callbacks do nothing.
 */
package com.welrovan.app.free.widget;

import android.view.animation.Animation;

class GuideStep1Listener implements Animation.AnimationListener {
	GuideOverlay guide;
	
	GuideStep1Listener(GuideOverlay guide) {
		this.guide = guide;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		guide.fadeInStep2();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
