/*
 * Plain record for one entry of the layer's menu: its kind, display label, extra value and icon
 * resource.
 */
package com.welrovan.app.free.widget;

class MenuItem {
	final Touch3DLayer layer;
	
	MenuItemType type;
	String label;
	String value;
	int iconRes;
	
	public MenuItem(Touch3DLayer layer, MenuItemType type, String label, String value, int iconRes)
	{
		this.layer = layer;
		this.type = type;
		this.label = label;
		this.value = value;
		this.iconRes = iconRes;
	}
}
