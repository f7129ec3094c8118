package com.welrovan.app.free.data;

import java.util.ArrayList;

/**
 * One theme: an entry of the online list, or the stored record of a downloaded one.
 */
public class ThemeInfo {
	public String id;
	public String name;
	public String banner;
	public String description;
	public String themeUrl;
	public String show;
	public String size;
	public String version;
	public int likeCount;
	public int downloadCount;
	public ArrayList<String> previews = new ArrayList<String>();
	public ArrayList<String> localPreviews;
	public String previewUrl;
	public String onlinePreview;
	public String localPreviewUri;
	public String previewPath;
	public String packageName;
}
