/*
 * Sends one menu-click report on its own thread as a GET, ignoring the response. For example,
 * package com.a and type feedback give the report URL followed by
 * ?package_name=com.a&menu_type=feedback.
 */
package com.welrovan.app.free.widget;

import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;

class ReportMenuThread extends Thread {
	
	final Touch3DLayer layer;
	final String packageName;
	final String menuType;
	
	ReportMenuThread(Touch3DLayer layer, String packageName, String menuType) {
		this.layer = layer;
		this.packageName = packageName;
		this.menuType = menuType;
	}
	
	public void run() {
		HttpUtil.httpGet(ApiUrls.getMenuReportUrl() + "?package_name=" + packageName + "&menu_type=" + menuType);
	}
}
