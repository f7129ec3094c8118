/*
 * Keeps one page of desktop items as DesktopItem objects that this single View draws itself, not
 * as child views. The items list index maps to a grid slot through slotOf, and layoutItems writes
 * each item's slot, page index and bounds from that mapping, so every change to the list is
 * followed by layoutItems. A press posts message 11 to ScrollClickHandler after the long-press
 * timeout, and a still release posts message 5 with the point. During a drag, createDragItem opens
 * a gap, vacate moves it, and dropItem or clearVacant closes it.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.welrovan.app.free.R;
import com.welrovan.app.free.data.FolderInfo;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * One grid page of desktop items, drawn on its own canvas. Items are kept packed in slot order;
 * a vacant slot (the gap a dragged item would drop into) shifts the items behind it by one.
 */
public class AppPage extends View {

	static final int ANIM_DURATION = 200;

	int columns = 4;
	int rows = 4;
	int pageIndex;
	WidgetCallback callback;
	final ArrayList<DesktopItem> items = new ArrayList<DesktopItem>();
	/**
	 * Items that stay in the list, keeping their slot, but are skipped by drawing and by findItem.
	 */
	final ArrayList<DesktopItem> hiddenItems = new ArrayList<DesktopItem>();
	/**
	 * List index of the gap during a drag, or -1; items at or past it move one slot on.
	 */
	int vacant = -1;
	/** Folder id given to items dropped here: -1 on the desktop and in the dock. */
	long folderId = -1;
	boolean editMode;
	boolean focused;
	long animStart;
	boolean animating;
	// item slide animation: start and end bounds per item
	final ArrayList<Rect> animFrom = new ArrayList<Rect>();
	final ArrayList<Rect> animTo = new ArrayList<Rect>();

	Scroller scroller;
	boolean flinging;
	ScrollClickHandler handler = new ScrollClickHandler(this);
	private float downX, downY;
	private boolean moved;

	public AppPage(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public AppPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setGrid(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setWorkspace(WidgetCallback callback) {
		this.callback = callback;
	}

	int getCapacity() {
		return columns * rows;
	}

	/**
	 * Builds the view class the item's type asks for and places it at info.position (or the next
	 * free slot). Returns null when the page is full.
	 */
	public DesktopItem addItem(ItemInfo info) {
		if (items.size() >= getCapacity()) {
			return null;
		}
		DesktopItem item;
		if (info.type == ItemInfo.TYPE_BOOST) {
			item = new BoostView(getContext(), info);
		} else if (info.type == ItemInfo.TYPE_CALENDAR) {
			item = new CalendarWidget(getContext(), info);
		} else if (info.type == ItemInfo.TYPE_CLOCK) {
			item = new ClockWidget(getContext(), info);
		} else if (info.type == ItemInfo.TYPE_WEATHER) {
			item = new WeatherWidget(getContext(), info);
		} else if (info.type == ItemInfo.TYPE_WALLPAPER) {
			item = new DownloadWidget(getContext(), info);
		} else if (info.type == ItemInfo.TYPE_SETTINGS) {
			item = new SettingItem(getContext(), info);
		} else if (info.type == ItemInfo.TYPE_THEME) {
			item = new ThemeItem(getContext(), info);
		} else if (info.type == ItemInfo.TYPE_MARKET) {
			item = new MarketWidget(getContext(), info);
		} else if (info.type == ItemInfo.TYPE_AD) {
			item = new MarketIconItem(getContext(), info);
		} else {
			item = new DesktopItem(getContext(), info);
		}
		// A negative position appends; any other value is matched against the slots already
		// assigned.
		insertSorted(item, info.position);
		if (item instanceof MarketIconItem && callback != null) {
			callback.setAdItem((MarketIconItem) item);
		}
		return item;
	}

	/** A folder icon at folder.position (or the next free slot); null when the page is full. */
	public DesktopItem addFolder(FolderInfo folder) {
		if (items.size() >= getCapacity()) {
			return null;
		}
		DesktopItem item = new DesktopItem(getContext(), folder);
		insertSorted(item, folder.position);
		return item;
	}

	private void insertSorted(DesktopItem item, int position) {
		int index = items.size();
		if (position >= 0) {
			for (int i = 0; i < items.size(); i++) {
				// getState holds the slot layoutItems last gave each item, so the new item goes
				// before the first one placed past position. For example, with slots 0, 1, 3 and
				// position 2 it lands at index 2, and the relayout numbers the items 0, 1, 2, 3.
				if (items.get(i).getState() > position) {
					index = i;
					break;
				}
			}
		}
		items.add(index, item);
		attach(item);
		layoutItems(false);
	}

	private void attach(DesktopItem item) {
		item.setParentView(this);
		item.setCallback(callback);
	}

	/** Cell rectangle of a slot, in this page's coordinates. */
	Rect getSlotRect(int slot) {
		// Before the first layout pass the width is 0, so the cell falls back to screen width over
		// columns and a height of 5/4 of that width. For example, 1080 px and 4 columns give 270 x
		// 337. Math.max keeps both sizes at least 1.
		int cellWidth = Math.max(1, getWidth() > 0 ? getWidth() / columns : DisplayUtils.getScreenWidth() / columns);
		int cellHeight = Math.max(1, getHeight() > 0 ? getHeight() / rows : cellWidth * 5 / 4);
		// Slots run row by row: with 4 columns, slot 6 is column 2 of row 1.
		int col = slot % columns;
		int row = slot / columns;
		return new Rect(col * cellWidth, row * cellHeight, (col + 1) * cellWidth, (row + 1) * cellHeight);
	}

	/** Slot of the index-th item, with the vacant slot skipped. */
	int slotOf(int index) {
		// With vacant 2, indices 0 and 1 keep slots 0 and 1 and index 2 moves to slot 3, leaving
		// slot 2 empty.
		return (vacant >= 0 && index >= vacant) ? index + 1 : index;
	}

	/**
	 * Gives every item its slot (position), this page as its page, and its cell bounds. With
	 * animate, items slide from their old cells to the new ones.
	 */
	public void layoutItems(boolean animate) {
		animFrom.clear();
		animTo.clear();
		for (int i = 0; i < items.size(); i++) {
			DesktopItem item = items.get(i);
			int slot = slotOf(i);
			item.setState(slot);
			// The page index goes into the item's order, which FolderLayer.setItem reads back as
			// the folder's page.
			item.setOrder(pageIndex);
			Rect target = getSlotRect(slot);
			Rect old = item.getBounds();
			// Only items whose cell changes get a separate start rect; the others start at their
			// target, so updateAnimation moves them by zero.
			if (animate && old != null && !old.equals(target)) {
				animFrom.add(new Rect(old));
			} else {
				animFrom.add(new Rect(target));
			}
			animTo.add(target);
			// While animating, the item keeps its old bounds until updateAnimation moves it. A
			// copy is set so later offsets cannot alter the rects held in animFrom or animTo.
			item.setBounds(new Rect(animate && old != null ? old : target));
			item.getHitRect().set(DesktopItem.computeBounds(getContext(), item.getBounds()));
		}
		if (animate) {
			animStart = android.os.SystemClock.uptimeMillis();
			animating = true;
			// Removing before sending keeps a single message-2 chain per page when layoutItems
			// runs again mid-slide.
			handler.removeMessages(2);
			handler.sendEmptyMessage(2);
		}
		invalidate();
	}

	public void refreshLayout(boolean animate) {
		layoutItems(animate);
	}

	/** One step of the item slide; true while it needs a redraw. */
	boolean updateAnimation() {
		if (!animating) {
			return false;
		}
		// t is the elapsed share of ANIM_DURATION, capped at 1. For example, 50 ms in gives 0.25,
		// so an item bound 200 px left has moved 50.
		float t = Math.min(1f, (android.os.SystemClock.uptimeMillis() - animStart) / (float) ANIM_DURATION);
		for (int i = 0; i < items.size() && i < animTo.size(); i++) {
			Rect from = animFrom.get(i);
			Rect to = animTo.get(i);
			// Only the corner is interpolated; width and height stay those of the start rect,
			// which is a same-sized cell.
			int dx = (int) ((to.left - from.left) * t);
			int dy = (int) ((to.top - from.top) * t);
			Rect r = new Rect(from.left + dx, from.top + dy, from.right + dx, from.bottom + dy);
			items.get(i).setBounds(r);
			items.get(i).getHitRect().set(DesktopItem.computeBounds(getContext(), r));
		}
		// The last step clears animating and schedules nothing more; earlier steps queue the next
		// one about 16 ms later.
		if (t >= 1f) {
			animating = false;
		} else {
			handler.sendEmptyMessageDelayed(2, 16);
		}
		return true;
	}

	void scrollToX(int x) {
		scrollTo(x, getScrollY());
	}

	public boolean isBusy() {
		return animating;
	}

	public boolean isAnimating() {
		return animating;
	}

	/** Item whose icon holds the point (page coordinates), or null. */
	DesktopItem findItem(int x, int y) {
		for (DesktopItem item : items) {
			if (!hiddenItems.contains(item) && item.getHitRect().contains(x, y)) {
				return item;
			}
		}
		return null;
	}

	/** Slot whose cell holds the point (page coordinates), limited to the filled slots; -1 none. */
	int findSlot(int x, int y) {
		// With a gap the items fill one more slot, so 5 items and a gap span slots 0 to 5. The
		// capacity bound keeps the last slot on the grid.
		int last = Math.min(getCapacity() - 1, vacant >= 0 ? items.size() : items.size() - 1);
		for (int slot = 0; slot <= last; slot++) {
			if (getSlotRect(slot).contains(x, y)) {
				return slot;
			}
		}
		// A point at or below the top of the last filled cell, such as the empty space after it,
		// maps to that slot, so a drop there lands at the end.
		return last >= 0 && y >= getSlotRect(last).top ? last : -1;
	}

	/** A press held still on an item opens its quick-action menu; the release is then no tap. */
	void onLongPress(int x, int y) {
		DesktopItem item = findItem(x, y);
		if (!moved && !editMode && item != null && callback != null) {
			// Setting moved makes the coming release send no tap.
			moved = true;
			callback.setSelectedItem(item);
			callback.onItemSelected(pageIndex, item.getState());
		}
	}

	void onSingleClick(int x, int y) {
		DesktopItem item = findItem(x, y);
		if (item != null) {
			item.onTap(x, y);
		} else if (editMode) {
			// Delete marks stick out past the icons; each app tests its own mark.
			for (DesktopItem app : new ArrayList<DesktopItem>(items)) {
				// isWidget items hold a FolderInfo, as removePackage shows; only the others are
				// handed the tap.
				if (!app.isWidget()) {
					app.onTap(x, y);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			// The message carries the press point in arg1 and arg2; release or cancel removes it,
			// so only a press held past the timeout reaches it.
			handler.sendMessageDelayed(handler.obtainMessage(11, (int) downX, (int) downY), ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > DisplayUtils.getTouchSlop()
					|| Math.abs(ev.getY() - downY) > DisplayUtils.getTouchSlop()) {
				// Past the touch slop the gesture counts as a move, so neither the tap nor
				// onLongPress acts on it.
				moved = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			handler.removeMessages(11);
			// No tap is posted while message 10 is pending on the handler.
			if (!moved && !handler.hasMessages(10)) {
				// Message 5 carries the release point under the keys clickx and clicky.
				Message msg = handler.obtainMessage(5);
				Bundle data = new Bundle();
				data.putInt("clickx", (int) ev.getX());
				data.putInt("clicky", (int) ev.getY());
				msg.setData(data);
				handler.sendMessage(msg);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			handler.removeMessages(11);
			return true;
		default:
			// Every event is consumed, so the page keeps the whole gesture after ACTION_DOWN.
			return true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cell sizes come from the view size, so bounds are rebuilt whenever it changes.
		layoutItems(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (DesktopItem item : items) {
			if (hiddenItems.contains(item) || item.getBounds() == null) {
				continue;
			}
			if (editMode) {
				item.drawAnimated(canvas, item.getBounds());
			} else if (item.isLocked()) {
				item.drawPressed(canvas, item.getBounds());
			} else {
				item.drawWithLabel(canvas, item.getBounds());
			}
		}
	}

	// ---- edit / drag ----

	/**
	 * Detaches the selected item, leaving a gap at its slot, and moves its rectangles into the
	 * drag layer's coordinates.
	 */
	public DesktopItem createDragItem(DesktopItem selected, int offsetX, int offsetY) {
		int index = items.indexOf(selected);
		if (index >= 0) {
			// The item's old index becomes the gap, so the relayout leaves every other item in its
			// cell.
			items.remove(index);
			vacant = index;
		}
		if (selected.getBounds() != null) {
			Rect b = new Rect(selected.getBounds());
			// The offsets carry the rects from page into drag-layer coordinates, where
			// DragingLayer.moveBy keeps shifting them.
			b.offset(offsetX, offsetY);
			selected.setBounds(b);
		}
		selected.getHitRect().offset(offsetX, offsetY);
		layoutItems(false);
		return selected;
	}

	public int getVacantPos() {
		return vacant;
	}

	/**
	 * Moves the gap to index; returns the item pushed off a full page, or null.
	 */
	public DesktopItem vacate(int index) {
		DesktopItem pushed = null;
		if (index < 0) {
			return null;
		}
		// A full page gives up its last item; the caller receives it and must place it elsewhere.
		if (items.size() >= getCapacity()) {
			pushed = items.remove(items.size() - 1);
		}
		// Clamped to the list end: 3 items and index 7 give vacant 3.
		vacant = Math.min(index, items.size());
		return pushed;
	}

	public void clearVacant(boolean animate) {
		if (vacant != -1) {
			vacant = -1;
			layoutItems(animate);
		}
	}

	/** The gap, else the first free slot; -1 when the page is full. */
	public int getInsertablePosition() {
		if (vacant >= 0) {
			return vacant;
		}
		return items.size() < getCapacity() ? items.size() : -1;
	}

	/** Rectangle of the gap in the parent's coordinates. */
	Rect getVacantRect(int offsetX, int offsetY) {
		int slot = vacant >= 0 ? vacant : Math.min(items.size(), getCapacity() - 1);
		Rect r = DesktopItem.computeBounds(getContext(), getSlotRect(slot));
		r.offset(offsetX, offsetY);
		return r;
	}

	/** Puts the item into the gap (or the next free slot). */
	public void dropItem(DesktopItem item) {
		// The clamp keeps the index in range; clearing vacant before relayout makes the slots
		// contiguous again.
		int index = vacant >= 0 ? Math.min(vacant, items.size()) : items.size();
		vacant = -1;
		items.add(index, item);
		attach(item);
		if (!item.isWidget()) {
			ItemInfo info = item.getItemInfo();
			// Plain items take this page's folderId; folders keep their own.
			info.folderId = folderId;
		}
		layoutItems(false);
	}

	/** Inserts at slot 0; returns the item pushed off a full page, or null. */
	public DesktopItem pushItem(DesktopItem item) {
		items.add(0, item);
		attach(item);
		DesktopItem overflow = null;
		// The new item at index 0 moves every other item one slot on, with a slide, and a full
		// page loses its last item to the caller.
		if (items.size() > getCapacity()) {
			overflow = items.remove(items.size() - 1);
		}
		layoutItems(true);
		return overflow;
	}

	public void placeItem(DesktopItem item) {
		items.add(item);
		attach(item);
		layoutItems(false);
	}

	public void insertItem(DesktopItem item, int position) {
		// A negative position goes to the front and one past the end appends.
		items.add(Math.max(0, Math.min(position, items.size())), item);
		attach(item);
		layoutItems(false);
	}

	public void addItem(DesktopItem item, int index) {
		insertItem(item, index);
	}

	public void removeItem(DesktopItem item) {
		items.remove(item);
		// Dropping the hidden mark too means a later re-add is drawn.
		hiddenItems.remove(item);
		layoutItems(false);
	}

	public void setItemHidden(DesktopItem item, boolean hidden) {
		// Removing first keeps at most one entry per item.
		hiddenItems.remove(item);
		if (hidden) {
			hiddenItems.add(item);
		}
		invalidate();
	}

	public void updateItem(DesktopItem item, boolean hidden) {
		setItemHidden(item, hidden);
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		invalidate();
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public int getOpenAnimation(int pos) {
		return R.anim.folder_open;
	}

	public int getCloseAnimation(int pos) {
		return R.anim.folder_close;
	}

	ArrayList<DesktopItem> getItems() {
		return items;
	}

	/** Drops every item of the package (and from folders on this page). */
	void removePackage(String packageName) {
		// Walking backwards keeps the indices still to visit valid after a removal.
		for (int i = items.size() - 1; i >= 0; i--) {
			DesktopItem item = items.get(i);
			if (item.isWidget()) {
				FolderInfo folder = item.getWidgetInfo();
				if (folder.items != null) {
					// A folder stays but loses the package's items, then takes the folder's new
					// icon and drops its cached frames.
					folder.removeItemsByPackage(packageName, getContext());
					item.setIcon(folder.icon);
					item.recycleFrames();
				}
			} else if (packageName.equals(item.getItemInfo().packageName)) {
				items.remove(i);
			}
		}
		layoutItems(false);
	}
}
