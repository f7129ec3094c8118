package com.welrovan.app.free.widget;

/**
 * Workspace中小部件处理回调函数
 */
public interface WidgetCallback {
	/**
	 * 通知全部刷新
	 */
	void notifyChanged();
	/**
	 * 打开所在文件夹的名字被修改了
	 *
	 * @param openFolderPosition           已经被打开的文件夹位置
	 * @param folderTitleToSet 文件夹要修改的标题
	 */
	void onTitleChanged(int openFolderPosition, String folderTitleToSet);
	/**
	 * 某个item(folder/app)被选中
	 *
	 * @param openPage    某个item被选中的view
	 * @param openItemPosition    某个item被选中的索引
	 */
	void onItemSelected(int openPage, int openItemPosition);
	/**
	 * Workspace-level operations that folders and widgets call back into.
	 */
	void addWidget(DesktopItem ww);
	/**
	 * 是否为编辑模式
	 */
	boolean isEditing();
	void removeWidget(DesktopItem itemInFoldering);
	/**
	 * Drag start and drag end both receive the item being dragged.
	 */
	void lockTouch(DesktopItem appInEditing);
	void endDrag(DesktopItem appInEditing);
	void setAdItem(MarketIconItem mii);
	void setSelectedItem(DesktopItem di);
}
