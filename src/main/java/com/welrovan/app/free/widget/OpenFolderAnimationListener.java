/*
 * Runs when the folder-open animation ends: it hides the desktop page container and the bottom
 * bar, turns edit mode off on the active page and the bar, recomputes the drag source item's
 * bounds, then sets folder mode and clears the animating flag.
 */
package com.welrovan.app.free.widget;

import android.view.View;
import android.view.animation.Animation;

	/**
	 * Completes opening a folder: hides the desktop layers and leaves edit mode on them.
	 */
	class OpenFolderAnimationListener implements Animation.AnimationListener {
		final WorkSpace workSpace;

		OpenFolderAnimationListener(WorkSpace workSpace) {
			this.workSpace = workSpace;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// INVISIBLE, unlike GONE, keeps these views' layout space while the folder is shown.
			workSpace.pageContainer.setVisibility(View.INVISIBLE);
			workSpace.bottomBar.setVisibility(View.INVISIBLE);
			
			workSpace.getActivePage().setEditMode(false);
			workSpace.bottomBar.setEditMode(false);
			
			DesktopItem sourceItem = workSpace.dragSourceItem;
			// dragSourceItem must be non-null here.
			DesktopItem.computeBounds(sourceItem.context, sourceItem.getBounds());
					
			// Folder mode is flagged only after the desktop layers are hidden.
			workSpace.inFolderMode = true;
			// Cleared last, after every other state change of the transition is done.
			workSpace.isAnimating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
