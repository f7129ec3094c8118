/*
 * Persists every desktop item from the page container and the bottom bar on a background thread,
 * then sends message 8 to workspaceHandler, which clears the application's enabled flag. A folder
 * saves each child with the folder's id and that child's stored page and position, then records
 * its own originalPage and originalPosition and saves itself. Any other item is saved and then
 * gets storedPage and storedPosition.
 */
package com.welrovan.app.free.widget;

import java.util.ArrayList;

import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.FolderInfo;

	class SaveItemsThread extends Thread {
		final WorkSpace workSpace;

		SaveItemsThread(WorkSpace workSpace) {
			this.workSpace = workSpace;
		}

		@Override
		public void run() {			
			ArrayList<DesktopItem> items = new ArrayList<DesktopItem>();
			items.addAll(workSpace.pageContainer.getItemList());
			items.addAll(workSpace.bottomBar.getItemList());
					
			for (DesktopItem item : items) {
				if (item.isWidget()) {
					FolderInfo widgetInfo = item.getWidgetInfo();
					
					for (int i = 0; i < widgetInfo.items.size(); i++) {
						ItemInfo appInfo = (ItemInfo) widgetInfo.items.get(i);
						appInfo.folderId = widgetInfo.folderId;
						appInfo.storedPage = appInfo.page;
						appInfo.storedPosition = appInfo.position;		
						
						ItemInfo.saveItem(workSpace.getContext(),appInfo);
					}
					
					widgetInfo.originalPage = widgetInfo.page;
					widgetInfo.originalPosition = widgetInfo.position;
					
					FolderInfo.saveToDb(workSpace.getContext(),widgetInfo);
				} else {
					ItemInfo itemInfo = item.getItemInfo();
					ItemInfo.saveItem(workSpace.getContext(),itemInfo);
					itemInfo.storedPage = itemInfo.page;
					itemInfo.storedPosition = itemInfo.position;	
				}
			}
					
			workSpace.workspaceHandler.sendEmptyMessage(8);
		}
	}
