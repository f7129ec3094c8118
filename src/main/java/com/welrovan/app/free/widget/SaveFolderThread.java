/*
 * Holds a WorkSpace and a FolderInfo and, once started, passes the WorkSpace's context and that
 * folder to FolderInfo.saveToDb; run returns nothing, so the starter learns nothing of the
 * outcome.
 */
package com.welrovan.app.free.widget;

import com.welrovan.app.free.data.FolderInfo;

	/**
	 * Writes one folder to the database off the main thread. The folder is fixed at construction.
	 */
	class SaveFolderThread extends Thread {		
		@Override
		public void run() {
			FolderInfo.saveToDb(workSpace.getContext(),folder);
		}
		
		final WorkSpace workSpace;
		final FolderInfo folder;
		
		SaveFolderThread(WorkSpace workSpace, FolderInfo folder) {
			this.workSpace = workSpace;
			this.folder = folder;
		}
	}
