/*
 * Finishes closing a folder once its close animation ends. It hides folderLayer, then removes,
 * retitles or replaces workSpace.dragSourceItem on animatingPage depending on how many items
 * remain, and schedules a delayed save of the folder. Afterwards the active page and bottom bar
 * are set to match isEditMode and dragSourceItem is cleared, so it must still be set when the
 * animation ends.
 */
package com.welrovan.app.free.widget;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.FolderInfo;

	class CloseFolderAnimationListener implements Animation.AnimationListener {	
		
		final WorkSpace workSpace;
		/**
		 * Slot on animatingPage where a newly built folder item is inserted.
		 */
		final int index;

		CloseFolderAnimationListener(WorkSpace workSpace, int index) {
			this.workSpace = workSpace;
			this.index = index;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {			
			workSpace.folderLayer.setVisibility(View.INVISIBLE);
			workSpace.animatingPage.updateItem(workSpace.dragSourceItem, false);

			workSpace.inFolderMode = false;
			workSpace.isAnimating = false;
			
			// A source that is already a folder keeps its view and only takes the folder's new
			// title and icon; if the folder is empty the source is removed instead.
			if(workSpace.dragSourceItem.isWidget()) {				
				if(workSpace.folderLayer.getItemCount() == 0) {
					workSpace.animatingPage.removeItem(workSpace.dragSourceItem);
					workSpace.animatingPage.refreshLayout(true);				
				} else {			
					FolderInfo tempInfo = workSpace.folderLayer.getFolderInfo();
					workSpace.dragSourceItem.setTitle(tempInfo.title);
					workSpace.dragSourceItem.setIcon(tempInfo.icon);		
					
					for (int i = 0; i < tempInfo.items.size(); i++) {
					}
					
					workSpace.dragSourceItem.recycleFrames();
					// Saving is deferred 200 ms on workspaceHandler, after the title and icon
					// update and recycleFrames.
					workSpace.workspaceHandler.postDelayed(new FolderRefreshRunnable(this, tempInfo), 200);
				}
			} else {
				if(workSpace.folderLayer.getItemCount() == 0) {
					workSpace.animatingPage.removeItem(workSpace.dragSourceItem);
					workSpace.animatingPage.refreshLayout(true);
				} else {			
					FolderInfo tempInfo = workSpace.folderLayer.getFolderInfo();
					
					// Reads the first entry, relying on a nonzero getItemCount meaning items is
					// not empty.
					ItemInfo data = (ItemInfo) tempInfo.items.get(0);
				
					// When the only item left is the source's own app, that app's folder link is
					// cleared by setting folderId to -1 and it stays in place.
					if(workSpace.folderLayer.getItemCount() <=1 && data == workSpace.dragSourceItem.getItemInfo()) {	 
						workSpace.dragSourceItem.itemInfo.folderId = -1;
						workSpace.animatingPage.refreshLayout(false);
					} else {				
						for (int i = 0; i < tempInfo.items.size(); i++) {
							ItemInfo dataTemp = (ItemInfo) tempInfo.items.get(i);
							Log.e(WorkSpace.TAG, "closeFolder folder item="+dataTemp.title + ", folderId=" + dataTemp.folderId);
						}
					
						workSpace.workspaceHandler.postDelayed(new FolderDelayRunnable(this, tempInfo), 200);
						
						// Otherwise a new folder item built from tempInfo takes the slot at index
						// and the source item is removed.
						DesktopItem item = new DesktopItem(workSpace.getContext(),tempInfo);			
						workSpace.animatingPage.addItem(item, index);
						workSpace.animatingPage.removeItem(workSpace.dragSourceItem);					
						workSpace.animatingPage.refreshLayout(false);
					}
				}	
			}
			
			AppPage activePage = workSpace.getActivePage();
			if (!workSpace.isEditMode) {
				activePage.setEditMode(false);
				workSpace.bottomBar.setEditMode(false);
			} else {
				activePage.setEditMode(true);
				workSpace.bottomBar.setEditMode(true);				
			}
			
			// Cleared only after the edit-mode sync, since every branch above reads it.
			workSpace.dragSourceItem = null;
			
			// In edit mode no redraw is posted here; otherwise both the page and the bottom bar
			// are asked to redraw.
			if (!workSpace.isEditMode) {
				activePage.postInvalidate();
				workSpace.bottomBar.postInvalidate();
			}
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
