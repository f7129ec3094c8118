package com.welrovan.app.free;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    ResolverActivity resolver;
    
    final ResolverActivity activity;
	
	LayoutListener(final ResolverActivity activity, ResolverActivity resolver) {
		this.activity = activity;
		this.resolver = resolver;
	}

	@Override
	public void onGlobalLayout() {
		// Runs on every global layout pass, so updateLayout must tolerate repeated calls.
		ResolverActivity.updateLayout(resolver, activity.listView, activity.buttonBar);
	}
}
