/*
 * Horizontal pager that lays its children side by side at the container's size and shows one by
 * scrolling its own content. A gesture is taken from the children once it moves past the touch
 * slop; onTouchEvent then drags the content, reports page and fraction to the listener, and on
 * release snaps with the Scroller to the next, previous or same page. currentPage is the shared
 * state: snapToPage and refresh set it, and onLayout scrolls to it when no snap is running.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: its pages sit side by side, each as wide as the container; a swipe moves to
 * the next or previous page and the listener hears of each page change.
 */
public class PageContainerX extends ViewGroup {
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFling;
	private PageListener listener;
	private VelocityTracker velocityTracker;
	private float downX;
	private float lastX;
	private boolean dragging;
	/**
	 * The page shown or being snapped to; only snapToPage and refresh change it.
	 */
	private int currentPage;

	public PageContainerX(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
	}

	public void setOnPageChangeListener(PageListener listener) {
		this.listener = listener;
	}

	public void clearPages() {
		removeAllViews();
	}

	public void addPage(View page) {
		addView(page);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** Shows the first page again after the pages were rebuilt. */
	public void refresh() {
		// Stops any snap, so computeScroll cannot undo the scroll to 0.
		scroller.forceFinished(true);
		scrollTo(0, 0);
		currentPage = 0;
		requestLayout();
		if (listener != null) {
			// The listener hears page 0 even when the page did not change.
			listener.onPageChanged(0);
		}
	}

	public void snapToPage(int page) {
		// Clamped to the pages present; with none, the target is 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, capped at 400: 150 px take
		// 150 ms, and a 1080 px page takes 400 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 400));
		invalidate();
		// The listener is told at the start of the snap, and only when the page changes.
		if (page != currentPage) {
			currentPage = page;
			if (listener != null) {
				listener.onPageChanged(page);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Realigns only when no snap is running, so a layout pass does not cut an animation short.
		if (scroller.isFinished()) {
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			// A touch during a running snap is taken at once, so the pager can be caught mid-move.
			dragging = !scroller.isFinished();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			// The scroll follows the finger and stays within 0..(pages - 1) * width.
			int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
			scrollTo(x, 0);
			lastX = ev.getX();
			if (listener != null && getWidth() > 0) {
				// Reports the page at the left edge and how far past it: a scroll of 1620 at width
				// 1080 gives page 1 and 0.5.
				listener.onPageScrolled(getScrollX() / getWidth(),
						(getScrollX() % getWidth()) / (float) getWidth());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int page = currentPage;
			// Moves forward on a leftward fling faster than the system minimum, or when dragged
			// more than half a page past the current page; moves back likewise; otherwise it
			// returns. snapToPage clamps the result.
			if (velocity < -minFling || getScrollX() > currentPage * getWidth() + getWidth() / 2) {
				page++;
			} else if (velocity > minFling || getScrollX() < currentPage * getWidth() - getWidth() / 2) {
				page--;
			}
			snapToPage(page);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}
}
