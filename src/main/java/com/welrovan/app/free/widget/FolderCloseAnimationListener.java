/*
 * When the close animation ends, the layer drops the current animation, removes every view from
 * pageContainer and clears animating; start and repeat do nothing.
 */
package com.welrovan.app.free.widget;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class FolderCloseAnimationListener implements AnimationListener {

	final FolderLayer owner;

	FolderCloseAnimationListener(FolderLayer owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.currentAnimation = null;
		owner.pageContainer.removeAllViews();
		owner.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
