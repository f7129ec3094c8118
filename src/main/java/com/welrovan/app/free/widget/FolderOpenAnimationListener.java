/*
 * When the open animation ends, shaking mode is switched on if shakeMode is set, the focused page
 * loses focus, contentView becomes visible and animating is cleared. Start and repeat do nothing.
 */
package com.welrovan.app.free.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class FolderOpenAnimationListener implements AnimationListener {

	final FolderLayer owner;

	FolderOpenAnimationListener(FolderLayer owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// 判断时否进入抖动模式
		if (owner.shakeMode) {
			owner.setShakingMode(true);
		}
		owner.pageContainer.getFocusPage().setFocused(false);
		owner.contentView.setVisibility(View.VISIBLE);
		owner.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
