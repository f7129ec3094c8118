/*
 * Desktop item that opens the theme screen, with the themed theme bitmap as its icon, fixed when
 * the item is built. A tap outside edit mode starts ThemeActivity and applies the transition when
 * both animation ids are set. It then locks touch on this item, records a click and clears the
 * item's badge. In edit mode, taps do nothing and the badge stays.
 */
package com.welrovan.app.free.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welrovan.app.free.R;
import com.welrovan.app.free.ThemeActivity;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.DisplayUtils;

public class ThemeItem extends DesktopItem {

	public ThemeItem(Context context, com.welrovan.app.free.data.ItemInfo itemInfo) {
		super(context, itemInfo);
		
		initIcons(context);
	}

	private void initIcons(Context context) {
		maskWidth = DisplayUtils.getMaskWidth();
		maskHeight = DisplayUtils.getMaskHeight(); 
		
		icon = ThemeManager.getInstance().getThemedBitmap(R.drawable.app_theme);
    	itemInfo.icon = icon;
	}
	
	@Override
	public void onTap(int x, int y) {
		if (!callback.isEditing()) {
			Intent intent = new Intent();
			intent.setClass(context, ThemeActivity.class);
			context.startActivity(intent);
			
			if (enterAnim != 0 && exitAnim != 0) {
				((Activity)context).overridePendingTransition(enterAnim, exitAnim);
			}
			
			callback.lockTouch(this);
			AdStatistic.recordEvent("THEME_CLICK");
			clearBadge();
		}
	}
}
