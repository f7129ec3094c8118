/*
 * Shows the pull-down search overlay for the workspace and moves it with the finger. On the first
 * showOverlay call while searchDragView is hidden, it clears the highlighted selection, then
 * shows, resets and prepares the view. When the context is an Activity it also gives the view a
 * blurred capture of the screen. Every call then moves the view to touchPosX, and hideOverlay ends
 * the pull.
 */
package com.welrovan.app.free.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welrovan.app.free.BlurHelper;
import com.welrovan.app.free.OverlayListener;

	class WorkSpaceOverlayListener implements OverlayListener {
		final WorkSpace workSpace;

		WorkSpaceOverlayListener(WorkSpace workSpace) {
			this.workSpace = workSpace;
		}

		@Override
		public void showOverlay(int touchPosX) {
			//Clear the selected item and show the search view
			if (workSpace.searchDragView.getVisibility() != View.VISIBLE) {
				if (workSpace.selectedItem != null) {
					workSpace.selectedItem.setHighlighted(false);
					workSpace.selectedItem = null;
				}
				
				workSpace.searchDragView.setVisibility(View.VISIBLE);		
				workSpace.searchDragView.reset();
				workSpace.searchDragView.prepare();
				
				Context context = workSpace.getContext();
				Activity parentActivity = null;
				if(context instanceof Activity) {
					parentActivity = ((Activity) context);
				}
				
				if(parentActivity != null) {									
					workSpace.searchDragView.setBlurBackground(BlurHelper.blur(workSpace.captureScreen(parentActivity), parentActivity));
				} 
			} 

			workSpace.searchDragView.updatePosition(touchPosX);
		}
		
		@Override
		public void hideOverlay(int touchPosX) {
			workSpace.searchDragView.endPull();	
		}	
	}
