/*
 * Dock built on AppPage's grid. Its lookups subtract the dock's offset from workspace points and
 * pass the result to findItem and findSlot. A full dock opens no gap.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * The dock: one row of items under the pages (page index -2). Points handed in are in the
 * workspace's coordinates, with the dock's own offset passed as offX/offY.
 */
public class BottomBar extends AppPage {

	public BottomBar(Context context) {
		super(context);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The dock's call site passes (rows, columns). */
	@Override
	public void setGrid(int rows, int columns) {
		super.setGrid(columns, rows);
	}

	public DesktopItem findItemAt(int x, int y, int offX, int offY) {
		return findItem(x - offX, y - offY);
	}

	/** Item under the point other than the one being dragged (which is no longer on the dock). */
	public DesktopItem findHoverItem(int x, int y, int offX, int offY) {
		// This matches findItemAt: createDragItem already removed the dragged item from items, so
		// findItem cannot return it.
		return findItem(x - offX, y - offY);
	}

	public int findTargetIndex(int x, int y, int offX, int offY) {
		return findSlot(x - offX, y - offY);
	}

	/** A full dock makes no room (a drop then goes to the page); nothing is pushed off it. */
	@Override
	public DesktopItem vacate(int index) {
		// With room left, AppPage.vacate pushes nothing off either, so this always returns null.
		return items.size() >= getCapacity() ? null : super.vacate(index);
	}

	public ArrayList<DesktopItem> getItemList() {
		// A copy, so callers can change the list without changing the dock.
		return new ArrayList<DesktopItem>(items);
	}

	public int getItemCount() {
		return items.size();
	}

	public Rect getVacantRect() {
		// getLeft and getTop serve as the offsets, giving the gap in the parent's coordinates.
		return getVacantRect(getLeft(), getTop());
	}

	public void refresh() {
		layoutItems(false);
	}

	public void setChangingActivityState(boolean changing) {
		invalidate();
	}

	public void setShakingMode(boolean shaking) {
		setEditMode(shaking);
	}

	public void autoScroll() {
		invalidate();
	}
}
