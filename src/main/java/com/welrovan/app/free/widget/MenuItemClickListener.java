/*
 * Handles a tap on one menu entry by branching on its MenuItemType to a Touch3DLayer action or a
 * started activity. It then hides the menu and reports the click, both as an event and through
 * layer.reportMenuClick with the selected item's package name. Types with no branch, such as
 * weather_forcast, and the empty using_time branch still hide and report. A set_theme entry
 * without a value returns before either step.
 */
package com.welrovan.app.free.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.welrovan.app.free.FeedBackActivity;
import com.welrovan.app.free.HideAppActivity;
import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.R;
import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.StoragePaths;

import java.io.File;

class MenuItemClickListener implements View.OnClickListener {
	final Touch3DLayer layer;
	private MenuItem item;
	
	public MenuItemClickListener(Touch3DLayer layer, MenuItem item) {
		this.layer = layer;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		// A null item makes the click do nothing at all.
		if (item != null) {
			if (item.type == MenuItemType.app_detail) {
				// Needs layer.selectItem to be set; the report at the end reads the same item
				// again.
				layer.openAppSettings(layer.selectItem.getItemInfo().packageName);
			} else if (item.type == MenuItemType.change_name) {
				layer.showRenameDialog();
			} else if (item.type == MenuItemType.using_time) {
			
			} else if (item.type == MenuItemType.set_alarm) {
				layer.openAlarmSetting();
			} else if (item.type == MenuItemType.add_calender_event) {
				layer.addCalendarEvent();
			} else if (item.type == MenuItemType.send_sms) {
				layer.sendSms(null);
			} else if (item.type == MenuItemType.sms_list) {
				layer.sendSms(item.value);
			} else if (item.type == MenuItemType.contact_record) {
				// A contact_record entry dials the number held in its label, while contacter dials
				// its value. ACTION_CALL places the call directly and needs the CALL_PHONE
				// permission.
				Uri uri = Uri.parse("tel:"+item.label);  
                Intent intent = new Intent(Intent.ACTION_CALL, uri);  
                layer.getContext().startActivity(intent); 
			} else if (item.type == MenuItemType.contacter) {
				Uri uri = Uri.parse("tel:"+item.value);  
                Intent intent = new Intent(Intent.ACTION_CALL, uri);  
                layer.getContext().startActivity(intent); 
			} else if (item.type == MenuItemType.set_default_app) {
				layer.goHome();
			} else if (item.type == MenuItemType.set_hide_app) { 
				Intent intent = new Intent(layer.getContext(),HideAppActivity.class);
				layer.getContext().startActivity(intent );
			} else if (item.type == MenuItemType.focus_us) {
				layer.showFocusDialog();
			} else if (item.type == MenuItemType.praise_us) {
				AdStatistic.recordEvent("SETTING_RATE");
				
				// When the market package is installed, this app's store page opens in it;
				// otherwise a web page opens in whatever handles it. Both paths add NEW_TASK.
				if (AppDataManager.getInstance().isInstalled(ApiUrls.MARKET_PACKAGE)) {
					Uri uri = Uri.parse("market://details?id="+layer.getContext().getPackageName());  
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setPackage(ApiUrls.MARKET_PACKAGE);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					layer.getContext().startActivity(intent);
				} else {
					Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.homescreen"); 
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					layer.getContext().startActivity(intent);
				}
			} else if (item.type == MenuItemType.set_theme) { 
				if (item.value == null) {
					return;
				}
				
				// The theme file is looked up by value, for example "dark" gives <temp
				// dir>/dark.theme.
				String themePath = StoragePaths.getTempDir() + File.separator + item.value + ".theme";
				ThemeManager.getInstance().loadTheme(themePath, item.value);
				
				// When applyTheme returns false, a long loading toast replaces the success toast
				// and no THEME_USE event is recorded.
				if (ThemeManager.getInstance().applyTheme(LaucherApplication.getInstance(), item.value)) {
					Toast.makeText(layer.getContext(), R.string.set_theme_success, Toast.LENGTH_SHORT).show();
					AdStatistic.recordEvent("THEME_USE");
				} else {
					Toast.makeText(layer.getContext(), R.string.loading, Toast.LENGTH_LONG).show();
				}
			} else if (item.type == MenuItemType.feedback) {
				layer.getContext().startActivity(new Intent(layer.getContext(), FeedBackActivity.class));
			}
			
			
			layer.hideMenu();
			
			AdStatistic.recordEvent("3D_TOUCH_CLICK");
			// The type is reported by its enum constant name, for example "praise_us".
			layer.reportMenuClick(layer.selectItem.getItemInfo().packageName, item.type.name());
		}
	}
}
