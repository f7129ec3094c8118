/*
 * Saves the captured folder's widgets through workSpace.saveFolderWidgets when run, posted 200 ms
 * after a closed folder becomes a new folder item.
 */
package com.welrovan.app.free.widget;

import com.welrovan.app.free.data.FolderInfo;

	class FolderDelayRunnable implements Runnable {
		@Override
		public void run() {
			listener.workSpace.saveFolderWidgets(tempInfo);
		}

		final CloseFolderAnimationListener listener;
		final FolderInfo tempInfo;

		FolderDelayRunnable(CloseFolderAnimationListener listener, FolderInfo tempInfo) {
			this.listener = listener;
			this.tempInfo = tempInfo;
		}
	}
