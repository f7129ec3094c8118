/*
 * Desktop item that opens the settings screen, with the themed settings bitmap as its icon, fixed
 * when the item is built. A tap outside edit mode starts SettingActivity and applies the item's
 * transition when both animation ids are set. It then locks touch on this item through the
 * callback and records a click event. In edit mode, taps do nothing.
 */
package com.welrovan.app.free.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welrovan.app.free.R;
import com.welrovan.app.free.SettingActivity;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.DisplayUtils;

public class SettingItem extends DesktopItem {

	public SettingItem(Context context, com.welrovan.app.free.data.ItemInfo itemInfo) {
		super(context, itemInfo);
		
		initIcons(context);
	}

	private void initIcons(Context context) {
		maskWidth = DisplayUtils.getMaskWidth();
		maskHeight = DisplayUtils.getMaskHeight(); 
		
		icon = ThemeManager.getInstance().getThemedBitmap(R.drawable.home_setting);
    	itemInfo.icon = icon;
	}
	
	@Override
	public void onTap(int x, int y) {
		if (!callback.isEditing()) {
			Intent intent = new Intent();
			intent.setClass(context, SettingActivity.class);
			context.startActivity(intent);
			
			if (enterAnim != 0 && exitAnim != 0) {
				((Activity)context).overridePendingTransition(enterAnim, exitAnim);
			}
			
			callback.lockTouch(this);
			AdStatistic.recordEvent("SETTING_CLICK");
		}
	}
}
