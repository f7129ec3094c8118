/*
 * Hides touch3DLayer's menu on every click of whichever view this listener is set on.
 */
package com.welrovan.app.free.widget;

import android.view.View;

	class WorkSpaceClickListener implements android.view.View.OnClickListener {
		final WorkSpace workSpace;

		WorkSpaceClickListener(WorkSpace workSpace) {
			this.workSpace = workSpace;
		}

		@Override
		public void onClick(View v) {
			workSpace.touch3DLayer.hideMenu();
		}
	}
