/*
 * Dialog whose window takes the host activity's content-view size, read once at construction. The
 * context must be an Activity, and on KitKat and later the status and navigation bars are
 * translucent.
 */
package com.welrovan.app.free.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class FullScreenDialog extends Dialog {
	public FullScreenDialog(Context context, View wrapper, int theme) {
		super(context, theme);
		this.setContentView(wrapper);
		android.view.WindowManager.LayoutParams layoutParams = this.getWindow()
				.getAttributes();
		View content = ((Activity) context).getWindow().findViewById(
				android.R.id.content);
		layoutParams.height = content.getHeight();
		layoutParams.width = content.getWidth();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// The size and flags take effect only once the attributes are written back.
		this.getWindow().setAttributes(layoutParams); // 设置生效
	}
}
