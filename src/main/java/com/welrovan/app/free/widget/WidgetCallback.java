package com.welrovan.app.free.widget;

/**
 * Workspace中小部件处理回调函数
 */
public interface WidgetCallback {
	/**
	 * Closes the open folder.
	 */
	void closeFolder();
	/**
	 * Shows count as the badge of the item of packageName (a folder shows its apps' sum).
	 *
	 * @param count       the new badge count
	 * @param packageName the app whose count changed
	 */
	void onBadgeCountChanged(int count, String packageName);
	/**
	 * 某个item(folder/app)被选中
	 *
	 * @param openPage    某个item被选中的view
	 * @param openItemPosition    某个item被选中的索引
	 */
	void onItemSelected(int openPage, int openItemPosition);
	/**
	 * Takes the dragged item when its drop ends; null only ends the drag.
	 */
	void onDrop(DesktopItem item);
	/**
	 * 是否为编辑模式
	 */
	boolean isEditing();
	void openFolder(DesktopItem item);
	/**
	 * Drag start and drag end both receive the item being dragged.
	 */
	void lockTouch(DesktopItem appInEditing);
	void endDrag(DesktopItem appInEditing);
	void setAdItem(MarketIconItem adItem);
	void setSelectedItem(DesktopItem item);
}
