/*
 * When a hide animation ends, posts message 20 to the layer's handler, the code that FadeHandler
 * treats as hiding and clearing the layer.
 */
package com.welrovan.app.free.widget;

import android.view.animation.Animation;

class HideAnimListener implements Animation.AnimationListener {
	
	final Touch3DLayer layer;
	
	HideAnimListener(Touch3DLayer layer) {
		this.layer = layer;
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
		layer.handler.sendEmptyMessage(20);
	}

	public void onAnimationRepeat(Animation anim) {
	}

	public void onAnimationStart(Animation anim) {
	}
}
