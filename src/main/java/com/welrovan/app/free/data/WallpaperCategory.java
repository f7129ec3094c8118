package com.welrovan.app.free.data;

/**
 * One online wallpaper category: id, English name, thumbnail address and wallpaper count.
 */
public class WallpaperCategory {
	public String id;
	public String name;
	public String thumbnailUrl;
	public String amount;
}
