/*
 * Lays out AppPage children side by side, each as wide as the container, and shows one page by
 * scrolling its own content horizontally. focusIndex is the shared state: scrollToPage sets it,
 * onLayout scrolls to it, and the indicator is refreshed from it whenever the pages or the focus
 * change. Each gesture is classified once, as paging or pulling; onTouchEvent then drags the pages
 * and snaps on release, or passes the vertical distance to the overlay listener. onScrollChanged
 * applies the page effect at every scroll step, and hit tests reach only the focused page.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.welrovan.app.free.DisplaySettingsActivity;
import com.welrovan.app.free.OverlayListener;
import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.FolderInfo;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * Horizontally paged holder of AppPages (the desktop pages, or the pages of an open folder). A
 * horizontal swipe moves the pages and snaps to one; a pull down reports to the overlay
 * listener. The page indicator follows the page count and the focused page.
 */
public class PageContainer extends ViewGroup {

	/**
	 * Length of an animated snap to a page, in milliseconds.
	 */
	private static final int SNAP_DURATION = 300;
	/**
	 * Touch states of the current gesture: undecided, dragging the pages sideways, or pulling down
	 * toward the overlay.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_PAGING = 1;
	private static final int TOUCH_PULLING = 2;

	WidgetCallback callback;
	OverlayListener overlayListener;
	PageIndicator indicator;
	FolderInfo folderInfo;
	int columns = 4;
	int rows = 4;
	/**
	 * The page shown; scrollToPage keeps it within 0..pages-1, and removeAllViews resets it to 0.
	 */
	int focusIndex;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchState = TOUCH_NONE;
	/**
	 * downX and downY hold where the gesture began; lastX is the previous x, used to move the
	 * pages step by step.
	 */
	private float downX, downY, lastX;

	public PageContainer(Context context) {
		this(context, null);
	}

	public PageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setWorkspace(WidgetCallback callback) {
		this.callback = callback;
	}

	public void setDropDownListener(OverlayListener listener) {
		this.overlayListener = listener;
	}

	public void setIndicator(PageIndicator indicator) {
		this.indicator = indicator;
		updateIndicator();
	}

	public void setGrid(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}

	/** The folder whose items resetPages lays out (folder containers only). */
	public void setFolderInfo(FolderInfo folderInfo) {
		this.folderInfo = folderInfo;
	}

	private void updateIndicator() {
		if (indicator != null) {
			indicator.setPages(getTotalPages(), focusIndex);
		}
	}

	public AppPage getFocusPage() {
		return getPage(focusIndex);
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	public int getTotalPages() {
		return getChildCount();
	}

	public AppPage getPage(int index) {
		// An index out of range, which with no pages is every index, gives null instead of
		// throwing.
		if (index < 0 || index >= getChildCount()) {
			return null;
		}
		return (AppPage) getChildAt(index);
	}

	public void addPage(AppPage page) {
		addView(page);
		updateIndicator();
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Focus and scroll go back to the start, so a rebuilt set of pages opens on its first
		// page.
		focusIndex = 0;
		scrollTo(0, 0);
		updateIndicator();
	}

	public boolean isScrolling() {
		// True during an animated snap as well as during a finger drag.
		return !scroller.isFinished() || touchState == TOUCH_PAGING;
	}

	public Rect getVacantRect() {
		AppPage page = getFocusPage();
		// With no pages this is an empty Rect.
		return page == null ? new Rect() : page.getVacantRect(getLeft(), getTop());
	}

	public DesktopItem findItemAt(int x, int y, int offX, int offY) {
		AppPage page = getFocusPage();
		// x and y are shifted by the given offsets and by this container's position before the
		// focused page tests them; other pages are never searched.
		return page == null ? null : page.findItem(x - offX - getLeft(), y - offY - getTop());
	}

	public DesktopItem findHoverItem(int x, int y, int offX, int offY) {
		return findItemAt(x, y, offX, offY);
	}

	public int findTargetIndex(int x, int y, int offX, int offY) {
		AppPage page = getFocusPage();
		// Uses the same coordinate shift as findItemAt, and gives -1 when there is no page.
		return page == null ? -1 : page.findSlot(x - offX - getLeft(), y - offY - getTop());
	}

	public ArrayList<DesktopItem> getItemList() {
		ArrayList<DesktopItem> list = new ArrayList<DesktopItem>();
		for (int i = 0; i < getTotalPages(); i++) {
			list.addAll(getPage(i).getItems());
		}
		return list;
	}

	public void removePackage(String packageName) {
		for (int i = 0; i < getTotalPages(); i++) {
			getPage(i).removePackage(packageName);
		}
		// When this container shows a folder, the package's items are also dropped from the folder
		// data.
		if (folderInfo != null && folderInfo.items != null) {
			folderInfo.removeItemsByPackage(packageName, getContext());
		}
	}

	/** Rebuilds the folder's pages (3 x 3 each) from its items. */
	public void resetPages(boolean animate) {
		// Starts from no pages, which also resets focus, scroll and the indicator.
		removeAllViews();
		if (folderInfo == null || folderInfo.items == null) {
			return;
		}
		for (Object object : folderInfo.items) {
			ItemInfo info = (ItemInfo) object;
			// A negative stored page is treated as page 0.
			int index = Math.max(0, info.page);
			// A full page pushes the item onward: an item stored for page 0 while page 0 is full
			// goes to the first later page with room.
			while (getPage(index) != null && getPage(index).getItems().size() >= FolderInfo.maxItemsPerPage) {
				index++;
			}
			// Adds any missing pages up to index, each a 3 x 3 grid tied to the folder and
			// numbered by its position, so a gap before index is filled with empty pages.
			while (getTotalPages() <= index) {
				AppPage page = new AppPage(getContext());
				page.setGrid(3, 3);
				page.setPageIndex(getTotalPages());
				page.setWorkspace(callback);
				page.folderId = folderInfo.folderId;
				addPage(page);
			}
			getPage(index).addItem(info);
		}
	}

	public void resume() {
		for (int i = 0; i < getTotalPages(); i++) {
			getPage(i).invalidate();
		}
	}

	/** Takes every item's icon again from its data (after a theme change). */
	public void reload() {
		for (DesktopItem item : getItemList()) {
			if (item.isWidget()) {
				item.setIcon(item.getWidgetInfo().icon);
			} else {
				item.setIcon(item.getItemInfo().icon);
			}
			item.recycleFrames();
		}
		refresh();
	}

	public void refresh() {
		for (int i = 0; i < getTotalPages(); i++) {
			getPage(i).layoutItems(false);
		}
	}

	public void scrollToPage(int index, boolean animate) {
		// Clamps to a valid page; with no pages min gives -1 and max turns it into 0.
		index = Math.max(0, Math.min(index, getTotalPages() - 1));
		// the page left behind keeps no gap from a drag over it
		if (index != focusIndex && getFocusPage() != null) {
			getFocusPage().clearVacant(true);
		}
		int destX = index * getWidth();
		focusIndex = index;
		// Animating needs a measured width; before layout the jump is immediate, and onLayout
		// scrolls to focusIndex later in any case.
		if (animate && getWidth() > 0) {
			scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, SNAP_DURATION);
			invalidate();
		} else {
			// Stops any snap still running, so computeScroll cannot pull the scroll away from
			// destX.
			scroller.abortAnimation();
			scrollTo(destX, 0);
		}
		updateIndicator();
	}

	public void scrollToNextPage() {
		scrollToPage(focusIndex + 1, true);
	}

	public void scrollToPreviousPage() {
		scrollToPage(focusIndex - 1, true);
	}

	public void setShakingMode(boolean shaking) {
		for (int i = 0; i < getTotalPages(); i++) {
			getPage(i).setEditMode(shaking);
		}
	}

	/** One wobble step of the focused page. */
	public void autoScroll() {
		AppPage page = getFocusPage();
		if (page != null) {
			page.invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Moves an animated snap one frame at a time; postInvalidate asks for the next frame until
		// the scroller is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/**
	 * The page effect of the display settings (desktop pages only): each page is turned, scaled or
	 * faded by how far it is from the middle; a page at rest or off screen is drawn plain.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Folder containers always use EFFECT_DEFAULT.
		int effect = folderInfo == null ? AppDataManager.getEffectType() : DisplaySettingsActivity.EFFECT_DEFAULT;
		int w = getWidth();
		int h = getHeight();
		for (int i = 0; i < getChildCount() && w > 0; i++) {
			View page = getChildAt(i);
			// f is the page's distance from the visible spot, in page widths, clamped to -1..1: at
			// width 1000, a page at left 2000 and a scroll of 1500 give 0.5, half a page to the
			// right.
			float f = Math.max(-1f, Math.min(1f, (page.getLeft() - l) / (float) w));
			float a = Math.abs(f);
			// Every page is reset to no transform first, so nothing from an earlier effect or
			// frame remains.
			page.setPivotX(w / 2f);
			page.setPivotY(h / 2f);
			page.setRotation(0);
			page.setRotationX(0);
			page.setRotationY(0);
			page.setScaleX(1);
			page.setScaleY(1);
			page.setAlpha(1);
			page.setTranslationX(0);
			// Pages a full width or more away stay untransformed.
			if (a >= 1) {
				continue;
			}
			if (effect == DisplaySettingsActivity.EFFECT_ZROTATE) {
				page.setPivotY(h);
				page.setRotation(f * 15);
			} else if (effect == DisplaySettingsActivity.EFFECT_SCALE) {
				page.setScaleX(1 - a * 0.3f);
				page.setScaleY(1 - a * 0.3f);
			} else if (effect == DisplaySettingsActivity.EFFECT_WILD) {
				page.setPivotY(h * 2f);
				page.setRotation(f * 30);
			} else if (effect == DisplaySettingsActivity.EFFECT_BULLDOZE) {
				// The pivot is on the edge that faces the visible spot, so the page shrinks toward
				// that edge.
				page.setPivotX(f < 0 ? w : 0);
				page.setScaleX(1 - a);
			} else if (effect == DisplaySettingsActivity.EFFECT_CARDSTACK && f < 0) {
				page.setTranslationX(-f * w);
				page.setScaleX(1 + f * 0.2f);
				page.setScaleY(1 + f * 0.2f);
				page.setAlpha(1 + f);
			} else if (effect == DisplaySettingsActivity.EFFECT_CUBE) {
				page.setPivotX(f < 0 ? w : 0);
				page.setRotationY(f * 90);
			} else if (effect == DisplaySettingsActivity.EFFECT_FADE) {
				page.setAlpha(1 - a);
			} else if (effect == DisplaySettingsActivity.EFFECT_FLIP || effect == DisplaySettingsActivity.EFFECT_FLIPX) {
				// The page is held in place and shown only during the half of the move nearest to
				// it, so the two pages swap at the midpoint of the turn.
				page.setTranslationX(-f * w);
				page.setAlpha(a < 0.5f ? 1 : 0);
				if (effect == DisplaySettingsActivity.EFFECT_FLIP) {
					page.setRotationY(f * 180);
				} else {
					page.setRotationX(f * 180);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every page is measured at exactly the container's size.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i spans x from i * w to (i + 1) * w, so a scroll of focusIndex * w shows it.
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Not realigned while a snap runs or a finger drags, so a layout pass does not interrupt
		// either.
		if (scroller.isFinished() && touchState != TOUCH_PAGING) {
			scrollTo(focusIndex * w, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			touchState = TOUCH_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			int slop = DisplayUtils.getTouchSlop();
			// Paging starts once the horizontal move passes the touch slop and is larger than the
			// vertical one; the state is set once per gesture.
			if (touchState == TOUCH_NONE && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
				touchState = TOUCH_PAGING;
			} else if (touchState == TOUCH_NONE && dy > slop && dy > Math.abs(dx) && overlayListener != null
					&& (callback == null || !callback.isEditing())) {
				// Pulling needs a downward move past the slop, larger than the sideways one, and a
				// listener, with no callback or one that is not editing.
				touchState = TOUCH_PULLING;
			}
			lastX = ev.getX();
			break;
		default:
			break;
		}
		// Once the gesture is classified it is taken from the pages and carried on in
		// onTouchEvent.
		return touchState != TOUCH_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			touchState = TOUCH_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touchState == TOUCH_NONE) {
				// A gesture that reaches this view without being intercepted is classified here in
				// the same way.
				onInterceptTouchEvent(ev);
			}
			if (touchState == TOUCH_PAGING) {
				// The drag stays within the pages' scroll range: three pages of width 1000 allow
				// 0..2000.
				int max = Math.max(0, (getTotalPages() - 1) * getWidth());
				// Moving the finger right lowers the scroll and brings in the page to the left.
				int x = (int) (getScrollX() - (ev.getX() - lastX));
				scrollTo(Math.max(0, Math.min(x, max)), 0);
			} else if (touchState == TOUCH_PULLING) {
				overlayListener.showOverlay((int) (ev.getY() - downY));
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (touchState == TOUCH_PAGING) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				// The page nearest the current scroll: a scroll of 1400 at width 1000 gives (1400
				// + 500) / 1000 = 1; max(1, width) avoids dividing by zero.
				int target = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
				// A fling faster than 500 px/s takes precedence: to the right it goes back one
				// page, to the left forward one, unless the position already points that way.
				if (velocity > 500 && target >= focusIndex) {
					target = focusIndex - 1;
				} else if (velocity < -500 && target <= focusIndex) {
					target = focusIndex + 1;
				}
				// Cleared before the snap, so isScrolling and onLayout no longer see a finger
				// drag.
				touchState = TOUCH_NONE;
				scrollToPage(target, true);
			} else if (touchState == TOUCH_PULLING) {
				overlayListener.hideOverlay((int) (ev.getY() - downY));
			}
			touchState = TOUCH_NONE;
			// The tracker is released at the end of every gesture and obtained again on the next
			// event.
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		default:
			return true;
		}
	}
}
