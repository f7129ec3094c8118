/*
 * Keeps one dot view per page, after an optional inflated icon at child 0, and selects the dot of
 * the focused page; setPages adds or removes dots at the end to match the count.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welrovan.app.free.R;
import com.welrovan.app.free.utils.DisplayUtils;

/**
 * Row of page dots, with an optional icon left of them; the dot of the focused page is selected.
 */
public class PageIndicator extends LinearLayout {

	/**
	 * Child 0 when set, so the dots then begin at child 1.
	 */
	private View leftIcon;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setLeftIcon(int layoutRes) {
		if (leftIcon != null) {
			removeView(leftIcon);
		}
		// Inflated without attaching, so it can be inserted at position 0, in front of the dots.
		leftIcon = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addView(leftIcon, 0);
	}

	/** Shows count dots and selects the one at current. */
	public void setPages(int count, int current) {
		int first = leftIcon == null ? 0 : 1;
		while (getChildCount() - first > count) {
			removeViewAt(getChildCount() - 1);
		}
		// Dots are 7 dp, with half a dot of margin on each side.
		int size = DisplayUtils.dpToPx(getContext(), 7);
		while (getChildCount() - first < count) {
			View dot = new View(getContext());
			dot.setBackgroundResource(R.drawable.indicator_dot);
			LayoutParams lp = new LayoutParams(size, size);
			lp.leftMargin = lp.rightMargin = size / 2;
			addView(dot, lp);
		}
		for (int i = 0; i < count; i++) {
			// A current outside 0..count-1 leaves every dot unselected.
			getChildAt(first + i).setSelected(i == current);
		}
	}
}
