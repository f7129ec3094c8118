package com.welrovan.app.free.data;

/**
 * One wallpaper of a category: its id, full picture and thumbnail addresses.
 */
public class WallpaperItem {
	public String id;
	public String picUrl;
	public String smallPicUrl;
}
