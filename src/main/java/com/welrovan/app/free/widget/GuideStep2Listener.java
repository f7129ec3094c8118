/*
 * Ends the guide's fade chain: when step 2's tip has finished fading in, it calls
 * FloatingWindow.startGuidingService. The repeat and start callbacks do nothing.
 */
package com.welrovan.app.free.widget;

import android.view.animation.Animation;

class GuideStep2Listener implements Animation.AnimationListener {
	GuideOverlay guide;
	
	GuideStep2Listener(GuideOverlay guide) {
		this.guide = guide;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		FloatingWindow.startGuidingService();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
