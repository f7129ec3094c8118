/*
 * Runs the workspace's timed and deferred UI work on one handler, keyed by message. It ends shake
 * mode and saves, turns a long press into edit mode and a drag, flips pages when a dragged item
 * touches a screen edge, and times a hover before a folder opens. It also runs two self-repeating
 * loops, one for auto-scroll and one for idle refresh. Every case reads and writes WorkSpace's
 * fields directly on the handler's thread.
 */
package com.welrovan.app.free.widget;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welrovan.app.free.LaucherApplication;

	class WorkSpaceHandler extends Handler {
		final WorkSpace workSpace;

		WorkSpaceHandler(WorkSpace workSpace) {
			this.workSpace = workSpace;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case WorkSpace.MSG_CLEAR_STATE:
				//Stop the shaking of all layers and save the items
				workSpace.pageContainer.setShakingMode(false);
				workSpace.bottomBar.setShakingMode(false);
				workSpace.folderLayer.setShakingMode(false);
				workSpace.saveItemsAsync();
				break;
			case WorkSpace.MSG_LONG_PRESS:
				// Skipped if the finger moved or nothing was selected before the delay ran out.
				if (!workSpace.hasMoved && workSpace.selectedItem != null) {	
					// Held on past the quick-action menu: the menu gives way to edit mode.
					workSpace.touch3DLayer.hideMenu();
					workSpace.enterEditMode();
					
					workSpace.dragLayer.invalidate();
					workSpace.startDrag();
				}
				break;
				
			case WorkSpace.MSG_CHECK_CHANGE_PAGE:
				Log.e(WorkSpace.TAG, "handleMessage  MSG_CHECK_CHANGE_PAGE");
				if (workSpace.dragItem != null) {
					// A hit rect touching the left edge (left <= 0) flips back one page, and one
					// touching the right edge (right >= view width) flips forward. In both cases
					// any pending drop item is first placed on the current page.
					if (workSpace.dragItem.getHitRect().left <= 0) {
						AppPage activePage = workSpace.getActivePage();
						activePage.setEditMode(true);
						
						if(workSpace.pendingDropItem != null) {		
							activePage.placeItem(workSpace.pendingDropItem);
							workSpace.pendingDropItem = null;
						}
						
						// Inside an open folder the folder's own pages scroll instead of the
						// desktop's.
						if (workSpace.inFolderMode) {
							workSpace.folderLayer.pageContainer.scrollToPreviousPage();
						} else {
							workSpace.pageContainer.scrollToPreviousPage();
						}
					} else if (workSpace.dragItem.getHitRect().right >= workSpace.getWidth()) {
						AppPage activePage = workSpace.getActivePage();
						activePage.setEditMode(true);
						
						if(workSpace.pendingDropItem != null) {
							activePage.placeItem(workSpace.pendingDropItem);
							workSpace.pendingDropItem = null;
						}
						
						if (workSpace.inFolderMode) {
							workSpace.folderLayer.pageContainer.scrollToNextPage();
						} else {
							workSpace.pageContainer.scrollToNextPage();
						}
					} 	
					// Whether or not a page flipped, a locked hover target is released and its
					// queued hover tick removed, so no folder opens from it.
					if (workSpace.hoverItem != null && workSpace.hoverItem.isLocked()) {
						workSpace.workspaceHandler.removeMessages(WorkSpace.MSG_FOLDER_HOVER);
						workSpace.isFolderDropPending = false;
						workSpace.hoverItem.setLocked(false);
						workSpace.dragItem.setFocused(false);
					}
					
					// Allows the next page-change check once this one is handled.
					workSpace.canCheckPageChange = true;
				}
				break;
				
			// Each tick toggles flashing and counts one move. Old 5s are removed before
			// rescheduling so only one is queued. When moveCount reaches moveThreshold, hoverItem
			// is passed to openFolder and unlocked.
			case WorkSpace.MSG_FOLDER_HOVER:
				if (workSpace.hoverItem != null) {
					boolean flashing = workSpace.hoverItem.isPressed();
					workSpace.hoverItem.setPressed(!flashing);
					
					workSpace.moveCount++;		
					workSpace.isFolderDropPending = true;
					
					workSpace.workspaceHandler.removeMessages(WorkSpace.MSG_FOLDER_HOVER);

					// e.g. with moveThreshold 3, the first two ticks reschedule after
					// folderHoverDelay and the third opens the folder.
					if (workSpace.moveCount < workSpace.moveThreshold) {
						workSpace.workspaceHandler.sendEmptyMessageDelayed(WorkSpace.MSG_FOLDER_HOVER, workSpace.folderHoverDelay);
						
					} else {			
						workSpace.openFolder(workSpace.hoverItem);
						
						workSpace.hoverItem.setLocked(false);
						if (workSpace.dragItem != null) workSpace.dragItem.setFocused(false);
						
						workSpace.isFolderDropPending = false;
					}
				}
				break;

			case WorkSpace.MSG_SHAKE:
				// Any queued shake is dropped so the 25 ms loop below never runs twice at once;
				// the loop ends by itself once isEditMode is false.
				workSpace.workspaceHandler.removeMessages(WorkSpace.MSG_SHAKE);
				if (workSpace.inFolderMode) {
					workSpace.folderLayer.autoScroll();
				} else {
					workSpace.pageContainer.autoScroll();
					// Records the desktop page reached after auto-scroll.
					workSpace.lastPageIndex = workSpace.pageContainer.getFocusIndex();				
					workSpace.bottomBar.autoScroll();			
				}
				
				if (workSpace.isEditMode) {
					workSpace.workspaceHandler.sendEmptyMessageDelayed(WorkSpace.MSG_SHAKE, 25);
				}			
				break;

			// Periodically refresh the badge, search and special items
			case WorkSpace.MSG_IDLE_RESET:
				if (!workSpace.isEditMode) {
					if (!workSpace.dragLayer.isDragging() && !workSpace.isDraggingItem && !workSpace.isAnimating) {			
						if (workSpace.boostItem != null) {
							workSpace.boostItem.refreshNewFlag();
						}
						
						if (workSpace.calendarItem != null) {
							workSpace.calendarItem.refreshNewFlag();
						}
						
						if (workSpace.clockItem != null) {
							workSpace.clockItem.refreshNewFlag();
						}					
					}
				}
				
				// The 5000 ms loop keeps rescheduling even when the refresh is skipped for edit
				// mode, dragging or animation.
				workSpace.workspaceHandler.removeMessages(WorkSpace.MSG_IDLE_RESET);		
				workSpace.workspaceHandler.sendEmptyMessageDelayed(WorkSpace.MSG_IDLE_RESET, 5000);
				break;
			
			//End Saving Data msg 
			case 8:				
				// Sent by SaveItemsThread when saving ends; the application's enabled flag is
				// cleared only if it is set.
				if (LaucherApplication.getInstance().getEnabled()) {
					LaucherApplication.getInstance().setEnabled(false);
				}				
				break;
			}
		}
	}
