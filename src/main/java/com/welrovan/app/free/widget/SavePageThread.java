package com.welrovan.app.free.widget;

import com.welrovan.app.free.data.FolderInfo;

	/**
	 * Writes one folder to the database off the main thread. The folder is fixed at construction.
	 */
	class SavePageThread extends Thread {		
		@Override
		public void run() {
			FolderInfo.saveToDb(workSpace.getContext(),page);
		}
		
		final WorkSpace workSpace;
		final FolderInfo page;
		
		SavePageThread(WorkSpace workSpace, FolderInfo page) {
			this.workSpace = workSpace;
			this.page = page;
		}
	}
