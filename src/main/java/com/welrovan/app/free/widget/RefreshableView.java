/*
 * Hides the header once, on the first layout where it has a height, and then listens to touches on
 * the ListView that follows it. onTouch moves the header's top margin by half the pull distance
 * and sets the status. Header, margins, hideHeaderHeight and status are package-visible and shared
 * with ScrollBackTask and SnapBackTask, which are given this view. onRefreshComplete marks the
 * status finished and hides the header again.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.app.free.R;

/**
 * Pull-to-refresh container: a header row above the ListView it holds, hidden by a negative top
 * margin. Pulling the list down from its top shows the header; releasing past the header's full
 * height refreshes (ScrollBackTask calls the listener), otherwise it snaps back (SnapBackTask).
 * Status: 0 pull, 1 release, 2 refreshing, 3 finished.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	static final int STATUS_PULL = 0;
	static final int STATUS_RELEASE = 1;
	static final int STATUS_REFRESHING = 2;
	static final int STATUS_FINISHED = 3;

	View header;
	MarginLayoutParams headerLayoutParams;
	/**
	 * The header's height negated; a top margin of this value hides the header exactly.
	 */
	int hideHeaderHeight;
	int currentStatus = STATUS_FINISHED;
	RefreshListener refreshListener;

	private TextView headerText;
	private ListView listView;
	private float yDown;
	private boolean loaded;
	private final int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.refresh_text);
		addView(header, 0);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only once: the header's height is known only after layout, so the hiding margin is
		// set on the first changed layout with a real height.
		if (changed && !loaded && header.getHeight() > 0) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			// Expects the ListView as child 1, right after the header added at 0; a child of any
			// other type there fails the cast.
			listView = (ListView) getChildAt(1);
			listView.setOnTouchListener(this);
			loaded = true;
		}
	}

	public void setOnRefreshListener(RefreshListener listener, int id) {
		refreshListener = listener;
	}

	/** Ends a refresh: hides the header again. */
	public void onRefreshComplete() {
		currentStatus = STATUS_FINISHED;
		if (headerLayoutParams != null) {
			new SnapBackTask(this).execute();
		}
	}

	private boolean atTop() {
		View first = listView.getChildAt(0);
		// An empty list counts as at the top, so it can be pulled too.
		return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() == 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a refresh runs, touches go straight to the list, so a second refresh cannot start.
		if (!atTop() || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			// Moves shorter than the slop, upward moves included, and upward moves with the header
			// already hidden all go to the list.
			if ((distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight)
					|| distance < touchSlop) {
				return false;
			}
			// The header follows half the finger distance: for a 100 px header, a 300 px pull
			// gives a margin of 150 - 100 = 50, which is past 0, so the status becomes release.
			headerLayoutParams.topMargin = distance / 2 + hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE : STATUS_PULL;
			updateHeaderView();
			return true;
		case MotionEvent.ACTION_UP:
		default:
			// Any other action, up and cancel included, ends the pull: release starts the refresh
			// and pull snaps back.
			if (currentStatus == STATUS_RELEASE) {
				new ScrollBackTask(this).execute();
				return true;
			} else if (currentStatus == STATUS_PULL) {
				new SnapBackTask(this).execute();
				return true;
			}
			break;
		}
		return false;
	}

	void updateHeaderView() {
		if (currentStatus == STATUS_RELEASE) {
			headerText.setText(R.string.refresh_release);
		} else if (currentStatus == STATUS_REFRESHING) {
			headerText.setText(R.string.refresh_doing);
		} else {
			headerText.setText(R.string.refresh_pull);
		}
	}

	void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
