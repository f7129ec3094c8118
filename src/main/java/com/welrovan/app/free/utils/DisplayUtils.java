package com.welrovan.app.free.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewConfiguration;

/**
 * Layout metrics of the desktop. Screen facts are read once in init; the grid and the icon and
 * label sizes follow the display settings, which are read on every call so that a change shows
 * at the next layout.
 */
public class DisplayUtils {
	public static final int SIZE_SMALL = 0;
	public static final int SIZE_MIDDLE = 1;
	public static final int SIZE_BIG = 2;
	public static final int DEFAULT_PAGE_APP_ROW = 5;
	public static final int DEFAULT_PAGE_APP_COLUMN = 4;
	public static final int DEFAULT_DOCK_APP_COLUMN = 4;

	private static final float[] ICON_SCALE = {0.6f, 0.7f, 0.8f};
	private static final float[] LABEL_SP = {10f, 12f, 14f};

	private static Context context;
	private static DisplayMetrics metrics = new DisplayMetrics();
	private static int statusBarHeight;
	private static int touchSlop = 8;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		metrics = context.getResources().getDisplayMetrics();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private static int pref(String key, int defValue) {
		return context == null ? defValue : PreferenceUtils.getInt(context, key, defValue);
	}

	public static void saveStatusBarHeight(int height) {
		statusBarHeight = height;
	}

	public static int getStatusBarHeight() {
		return statusBarHeight;
	}

	public static int getRows() {
		return pref("page_app_row", DEFAULT_PAGE_APP_ROW);
	}

	public static int getColumns() {
		return pref("page_app_column", DEFAULT_PAGE_APP_COLUMN);
	}

	public static int getDockColumns() {
		return pref("dock_app_column", DEFAULT_DOCK_APP_COLUMN);
	}

	public static int getScreenWidth() {
		return metrics.widthPixels;
	}

	public static int getScreenHeight() {
		return metrics.heightPixels;
	}

	public static int getWallpaperWidth() {
		return metrics.widthPixels * 2;
	}

	public static int getWallpaperHeight() {
		return metrics.heightPixels;
	}

	public static int getTouchSlop() {
		return touchSlop;
	}

	public static int dpToPx(Context ctx, float dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static int dp(float value) {
		return (int) (value * metrics.density + 0.5f);
	}

	public static int getBottomBarHeight() {
		return getIconHeight() + dp(24);
	}

	/** The page grid's height: the screen less the status bar, the dock and the page dots. */
	public static int getPageContainerHeight() {
		return metrics.heightPixels - statusBarHeight - getBottomBarHeight() - dp(20);
	}

	/** Icon edge: a share of the smaller side of one grid cell, by the icon-size setting. */
	public static int getIconWidth() {
		int cell = Math.min(metrics.widthPixels / Math.max(1, getColumns()), metrics.widthPixels / 4);
		return Math.max(1, (int) (cell * ICON_SCALE[pref("icon_size", SIZE_MIDDLE) % 3]));
	}

	public static int getIconHeight() {
		return getIconWidth();
	}

	public static int getMaskWidth() {
		return getIconWidth();
	}

	public static int getMaskHeight() {
		return getIconHeight();
	}

	public static int getItemIconWidth() {
		return getIconWidth();
	}

	public static int getItemIconHeight() {
		return getIconHeight();
	}

	/** The folder icon as a whole. */
	public static int getWidth() {
		return getIconWidth();
	}

	public static int getHeight() {
		return getIconHeight();
	}

	/** The 3 x 3 area of a folder icon that holds its preview icons. */
	public static int getAreaWidth() {
		return getWidth() * 4 / 5;
	}

	public static int getAreaHeight() {
		return getHeight() * 4 / 5;
	}

	/** One preview icon in a folder icon. */
	public static int getCellWidth() {
		return getAreaWidth() * 5 / 18;
	}

	public static int getCellHeight() {
		return getAreaHeight() * 5 / 18;
	}

	public static int getCornerRadius() {
		return getIconWidth() / 5;
	}

	public static int getIconCornerRadius() {
		return getIconWidth() / 5;
	}

	public static int getCornerIconSize() {
		return Math.max(1, getIconWidth() / 3);
	}

	public static int getBadgeSize() {
		return Math.max(1, getIconWidth() * 2 / 5);
	}

	public static int getMarkSize() {
		return getCornerIconSize();
	}

	public static int getTextSize() {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, LABEL_SP[pref("label_size", SIZE_MIDDLE) % 3], metrics);
	}

	public static int getBadgeTextSize() {
		return getBadgeSize() * 3 / 5;
	}

	public static int getPercentTextSize() {
		return getIconWidth() / 4;
	}

	/** The quick-action menu beside an icon: its width, and how far it overlaps the icon. */
	public static int getMenuWidth() {
		return metrics.widthPixels * 2 / 3;
	}

	public static int getMenuTopOffset() {
		return dp(8);
	}

	/** Room left and right of an icon in its desktop cell. */
	public static int getCellGap() {
		return Math.max(0, metrics.widthPixels / Math.max(1, getColumns()) - getIconWidth());
	}

	public static int getMenuItemHeight() {
		return dp(48);
	}

	public static int getStepOneTipWidth() {
		return metrics.widthPixels * 3 / 5;
	}

	public static int getStepTwoTipWidth() {
		return metrics.widthPixels * 4 / 5;
	}
}
