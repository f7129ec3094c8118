/*
 * Applies a downloaded theme when its Use button is tapped. The button's tag carries the theme id,
 * and the file is loaded from the temp directory as <id>.theme and then applied. A toast reports
 * the result, and the activity's handler is then sent finishMessage.
 */
package com.welrovan.app.free;

import android.view.View;
import android.widget.Toast;

import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.StoragePaths;

import java.io.File;

class LocalDownloadMenuClickListener implements View.OnClickListener {
	final ThemeLocalDownloadActivity activity;
	LocalDownloadMenuClickListener(ThemeLocalDownloadActivity theActivity){
		activity = theActivity;
	}
	@Override
	public void onClick(View v) {
		String id = (String)v.getTag();
		// ThemeLocalAdapter sets this tag only on the Use button of themes that are not current. A
		// view without a tag is ignored.
		if(id != null) {
			String path = StoragePaths.getTempDir() + File.separator
					+ id + ".theme";
			ThemeManager.getInstance().loadTheme(path, id);
			if (ThemeManager.getInstance().applyTheme(LaucherApplication.getInstance(), id)) {
				Toast.makeText(activity, R.string.set_theme_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, R.string.set_theme_failed,
						Toast.LENGTH_SHORT).show();
			}
			// This is sent whether applying succeeded or failed.
			activity.handler.sendEmptyMessage(activity.finishMessage);
		}
	}
}
