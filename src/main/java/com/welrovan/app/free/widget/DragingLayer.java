/*
 * Draws the dragged DesktopItem in this layer's own coordinates. moveBy shifts its bounds and hit
 * rect by finger deltas. dropTo stores start and target corners and starts a Scroller running 0 to
 * 100, and DragScrollHandler, through message 3, steps the drop by calling moveTo with that
 * progress. draggedItem must stay set until the drop ends.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

/**
 * Draws the dragged item above every other layer of the WorkSpace. It never consumes touches:
 * WorkSpace moves the item with moveBy and lands it with dropTo, whose end hands the item to the
 * drop listener (WorkSpace.onDrop).
 */
public class DragingLayer extends View {

	/** Length of the drop animation in ms. */
	private static final int DROP_DURATION = 200;

	DesktopItem draggedItem;
	WidgetCallback dropListener;
	boolean scrolling;
	Scroller scroller;
	/**
	 * Handles message 3, which drives the drop steps.
	 */
	Handler handler = new DragScrollHandler(this);
	/** Where the drop animation starts and ends (top-left of the item's bounds). */
	private int startX, startY, targetX, targetY;

	public DragingLayer(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public DragingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setWorkspace(WidgetCallback callback) {
		dropListener = callback;
	}

	public void setDragItem(DesktopItem item) {
		draggedItem = item;
		invalidate();
	}

	public boolean isDragging() {
		return draggedItem != null;
	}

	public boolean isAnimating() {
		return scrolling;
	}

	/**
	 * Moves the item with the finger. The hit rect moves along, so the centre that WorkSpace reads
	 * is current before the next draw.
	 */
	public void moveBy(int dx, int dy) {
		if (draggedItem == null || draggedItem.getBounds() == null) {
			return;
		}
		draggedItem.getBounds().offset(dx, dy);
		draggedItem.getHitRect().offset(dx, dy);
		invalidate();
	}

	/**
	 * Lands the item on target (the gap's rect in this layer's coordinates), animated or at once;
	 * either way the drop listener gets the item when the move ends.
	 */
	public void dropTo(Rect target, boolean animate) {
		if (draggedItem == null) {
			return;
		}
		Rect bounds = draggedItem.getBounds();
		// Only the top-left corner is stored; the item keeps its size throughout the move.
		startX = bounds.left;
		startY = bounds.top;
		// A null target drops the item where it already is.
		targetX = target != null ? target.left : startX;
		targetY = target != null ? target.top : startY;
		// The Scroller's x runs from 0 to 100, so its current x reads as percent done; without
		// animation the duration is 0.
		scroller.startScroll(0, 0, 100, 0, animate ? DROP_DURATION : 0);
		scrolling = true;
		// Removing before sending keeps a single step chain if dropTo is called again.
		handler.removeMessages(3);
		handler.sendEmptyMessage(3);
	}

	/**
	 * Places the item at progress percent of the way from the drop start to the target.
	 */
	void moveTo(int progress) {
		Rect bounds = draggedItem.getBounds();
		// For example, start 100, target 300 and progress 25 give 150; the integer division
		// truncates.
		int x = startX + (targetX - startX) * progress / 100;
		int y = startY + (targetY - startY) * progress / 100;
		int dx = x - bounds.left;
		// Applied as a delta, so the hit rect, a separate rectangle from the bounds, moves by the
		// same amount.
		int dy = y - bounds.top;
		bounds.offset(dx, dy);
		draggedItem.getHitRect().offset(dx, dy);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (draggedItem != null && draggedItem.getBounds() != null) {
			// Over a merge target the item shrinks back to its plain size.
			if (draggedItem.isFocused()) {
				draggedItem.drawScaled(canvas, draggedItem.getBounds());
			} else {
				draggedItem.drawNormal(canvas, draggedItem.getBounds());
			}
		}
	}
}
