/*
 * Moves a search box down with a pull, animates it to rest or back out, and runs searches on what
 * is typed. prepare places the box before a pull, updatePosition follows the pull and endPull
 * settles it; every margin change goes through setTopMargin, which also sets the background alpha.
 * Slides use scroller with scrollRunnable posted on handler, and collapse schedules message -1 on
 * the same handler after SCROLL_DURATION, so stopScroll cancels both together. Typing starts three
 * threads whose lists end in showHints, showContactResults and showMediaResults, which rebuild
 * sections with SearchPage's helpers.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.welrovan.app.free.R;
import com.welrovan.app.free.data.ItemInfo;

import java.util.ArrayList;

/**
 * The pull-down search over the app pages: a blurred copy of the screen (searchBackground) under a
 * search box (searchContainer) whose top margin follows the pull. Released with the whole search
 * bar pulled into view it opens, otherwise it slides back up and hides. The same searches as the
 * search page run on their own threads and come back through handler.
 */
public class SearchPageDragView extends FrameLayout implements TextWatcher, View.OnClickListener {

	/**
	 * Used instead of getContext() for strings, queries and the banner.
	 */
	Context context;
	/**
	 * Carries result messages, the -1 message from collapse and the scrollRunnable posts, so
	 * removeCallbacks and removeMessages on it cancel pending slides and that message.
	 */
	Handler handler = new SearchHandler(this);
	EditText searchText;
	View searchBackground;
	View searchContainer;
	ViewGroup resultList;
	/**
	 * Gate for the close gesture in dispatchTouchEvent; reset sets it back to true.
	 */
	boolean atBottom = true;
	Scroller scroller;
	/**
	 * animateTo removes it before posting, so at most one is queued.
	 */
	Runnable scrollRunnable = new SearchScrollRunnable(this);
	/**
	 * Message codes for handler; -1 is taken by collapse, so these must stay apart from it and
	 * from each other.
	 */
	int msgMediaResults = 1;
	int msgContactResults = 2;
	int msgHints = 3;
	// search() rows (apps, then the query as a hint) are shown by the hints branch.
	int msgSearchResults = msgHints;
	int msgClear = 4;

	/**
	 * Length in ms of every slide and the delay of the -1 message, so that message comes when a
	 * collapse slide is due to end.
	 */
	private static final int SCROLL_DURATION = 300;
	private View clearButton;
	private LinearLayout hintSection;
	private LinearLayout contactSection;
	private LinearLayout mediaSection;
	private ViewGroup adLayout;
	private final LayoutInflater inflater;
	/**
	 * Y of the last ACTION_DOWN in this view's coordinates; the close gesture's distance is
	 * measured from it.
	 */
	private float downY;
	/**
	 * Set once a gesture has triggered collapse; the rest of that gesture is swallowed until the
	 * next ACTION_DOWN.
	 */
	private boolean closing;

	public SearchPageDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		scroller = new Scroller(context);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.search_drag_view, this, true);
		searchBackground = findViewById(R.id.search_background);
		searchContainer = findViewById(R.id.search_container);
		searchText = (EditText) findViewById(R.id.search_text);
		clearButton = findViewById(R.id.search_clear);
		resultList = (ViewGroup) findViewById(R.id.search_results);
		hintSection = (LinearLayout) findViewById(R.id.search_hints);
		contactSection = (LinearLayout) findViewById(R.id.search_contacts);
		mediaSection = (LinearLayout) findViewById(R.id.search_media);
		adLayout = (ViewGroup) findViewById(R.id.search_ad);
		resultList.setOnTouchListener(new SearchScrollListener(this));
		searchText.addTextChangedListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		handler.sendEmptyMessage(msgClear);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String query = s.toString().trim();
		clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
		// Blank text after trimming empties the sections through reset, which also sets atBottom.
		if (query.length() == 0) {
			reset();
			return;
		}
		// Three threads per non-blank edit, one per section.
		new Thread(new SearchDragRunnable(this, query)).start();
		new Thread(new SearchQueryTask(this, query)).start();
		new Thread(new SearchResultTask(this, query)).start();
	}

	/**
	 * Apps whose title contains the query, then the query itself as a hint to search the web for.
	 */
	ArrayList search(String query) {
		// matchApps builds a new list on every call, so appending the hint changes no shared list.
		// The hint is always last and present even when no app matches.
		ArrayList list = SearchPage.matchApps(query);
		SearchHint hint = new SearchHint(this);
		hint.title = query;
		hint.summary = context.getString(R.string.search_web);
		list.add(hint);
		return list;
	}

	/**
	 * Media files of one kind (1 shared, 2 opened on click).
	 */
	ArrayList queryByType(Context ctx, int kind, String query) {
		ArrayList list = new ArrayList();
		Cursor cursor = SearchPage.queryMedia(ctx, kind, query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Each item keeps the kind twice, in kind and in mediaType, and shows its path as
				// the label.
				SearchResultItem item = new SearchResultItem(this);
				item.kind = kind;
				item.mediaType = kind;
				item.name = cursor.getString(0);
				item.path = cursor.getString(1);
				item.label = item.path;
				item.mimeType = cursor.getString(2);
				list.add(item);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Contacts: number holds the number or address; type 1 marks a website row (opened), other
	 * rows are called.
	 */
	ArrayList searchContacts(String query) {
		ArrayList list = new ArrayList();
		// Unlike SearchPage.searchList, no web row is appended here: the web entry comes from
		// search() as a hint.
		Cursor cursor = SearchPage.queryContacts(context, query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SearchEntry entry = new SearchEntry(this);
				entry.name = cursor.getString(0);
				entry.number = cursor.getString(1);
				// The query returns only phone and website rows, so 0 here always means a phone
				// number.
				entry.type = ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(cursor.getString(2)) ? 1 : 0;
				list.add(entry);
			}
			cursor.close();
		}
		return list;
	}

	void showMediaResults(ArrayList list) {
		fill(mediaSection, list);
	}

	void showContactResults(ArrayList list) {
		fill(contactSection, list);
	}

	void showHints(ArrayList list) {
		fill(hintSection, list);
	}

	private void fill(LinearLayout section, ArrayList list) {
		// Same rules as SearchPage.fill: old rows are removed first, and nothing is added when the
		// list is null or the box is blank now, so a late list for cleared text is dropped.
		section.removeAllViews();
		if (list == null || searchText.getText().toString().trim().length() == 0) {
			return;
		}
		for (Object item : list) {
			View row;
			// Branch order matters for the casts: anything not an app, media item or contact must
			// be a SearchHint.
			if (item instanceof ItemInfo) {
				row = SearchPage.makeRow(inflater, section, ((ItemInfo) item).icon, ((ItemInfo) item).title, null);
				row.setOnClickListener(new AppItemDragClickListener(this));
			} else if (item instanceof SearchResultItem) {
				row = SearchPage.makeRow(inflater, section, null, ((SearchResultItem) item).name, ((SearchResultItem) item).label);
				row.setOnClickListener(new MediaItemDragClickListener(this));
			} else if (item instanceof SearchEntry) {
				row = SearchPage.makeRow(inflater, section, null, ((SearchEntry) item).name, ((SearchEntry) item).number);
				row.setOnClickListener(new ContactDragClickListener(this));
			} else {
				row = SearchPage.makeRow(inflater, section, null, ((SearchHint) item).title, ((SearchHint) item).summary);
				row.setOnClickListener(new ItemDragClickListener(this));
			}
			// Listeners get only this view, so the tag links the clicked row to its item.
			row.setTag(item);
			section.addView(row);
		}
	}

	void openResult(String text) {
		SearchPage.openQuery(context, text);
	}

	/**
	 * Empties every result section.
	 */
	void reset() {
		hintSection.removeAllViews();
		contactSection.removeAllViews();
		mediaSection.removeAllViews();
		// An empty result list counts as scrolled to the bottom, so the close gesture works on it.
		atBottom = true;
	}

	/**
	 * Puts the search box just above the top edge, with the background fully transparent, before
	 * the pull moves it, and loads the banner.
	 */
	void prepare() {
		// Stops a running slide and a pending -1 first; otherwise the slide's next step would move
		// the box off the hidden place set below.
		stopScroll();
		// setTopMargin also sets the alpha, which works out to 0 at the hidden margin.
		setTopMargin(getHiddenMargin());
		SearchPage.loadBanner(context, adLayout, new SearchDragBannerAdListener(this), new SearchDragTaskListener(this));
	}

	void setBlurBackground(Drawable drawable) {
		searchBackground.setBackgroundDrawable(drawable);
		// A new drawable comes with its own alpha, so the current margin's alpha is applied again.
		setSearchBgAlpha(getTopMargin());
	}

	/**
	 * The search box follows the pull: its top edge is pullPos below its hidden place, at most a
	 * third of the view height down.
	 */
	void updatePosition(int pullPos) {
		stopScroll();
		// Example at density 2 with a height of 1200: the hidden margin is -128; pullPos 100 gives
		// -28, pullPos 600 gives 472, capped to 400; a negative pullPos cannot go below -128.
		int margin = getHiddenMargin() + pullPos;
		margin = Math.max(getHiddenMargin(), Math.min(margin, getHeight() / 3));
		setTopMargin(margin);
	}

	/**
	 * The background goes from transparent (box hidden) to opaque (whole bar in view).
	 */
	void setSearchBgAlpha(int topMargin) {
		Drawable background = searchBackground.getBackground();
		if (background == null) {
			return;
		}
		int hidden = getHiddenMargin();
		// Linear over the hidden span. With hidden -128: margin -128 gives 0, -64 gives 64*255/128
		// = 127, and 0 gives 255; margins past 0, up to the third-of-height cap, work out above
		// 255 and are clamped.
		int alpha = (topMargin - hidden) * 255 / -hidden;
		background.setAlpha(Math.max(0, Math.min(255, alpha)));
		searchBackground.invalidate();
	}

	/**
	 * End of the pull: past the threshold (whole search bar in view) the box settles at the top and
	 * takes the keyboard; otherwise it slides back and the view hides.
	 */
	void endPull() {
		// At margin 0 the whole search bar is in view, the same point where the background reaches
		// full alpha.
		if (getTopMargin() >= 0) {
			animateTo(0);
			// Focus is requested before showKeyboard, whose showSoftInput acts on the focused
			// view.
			searchText.requestFocus();
			SearchPage.showKeyboard(searchText);
		} else {
			collapse();
		}
	}

	void collapse() {
		SearchPage.hideKeyboard(searchText);
		animateTo(getHiddenMargin());
		// Replaces any -1 already pending, so only one is due, SCROLL_DURATION after the latest
		// collapse.
		handler.removeMessages(-1);
		handler.sendEmptyMessageDelayed(-1, SCROLL_DURATION);
	}

	private void stopScroll() {
		// forceFinished stops the scroller where it is; the box keeps the margin last applied.
		scroller.forceFinished(true);
		handler.removeCallbacks(scrollRunnable);
		handler.removeMessages(-1);
	}

	private void animateTo(int margin) {
		int top = getTopMargin();
		// The scroller runs on the y value only, from the current margin by margin - top over
		// SCROLL_DURATION. Example: from -28 to 0 gives dy 28.
		scroller.startScroll(0, top, 0, margin - top, SCROLL_DURATION);
		// Removing before posting keeps one runnable in the queue when a slide restarts.
		handler.removeCallbacks(scrollRunnable);
		handler.post(scrollRunnable);
	}

	/**
	 * Every touch on the view is kept from the pages below. The close gesture: an upward drag of a
	 * quarter of the height while the results are at their bottom collapses the view (checked here,
	 * as the result list keeps its parent from intercepting once it scrolls).
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			closing = false;
		} else if (closing) {
			return true;
		} else if (action == MotionEvent.ACTION_MOVE && atBottom && downY - ev.getY() > getHeight() / 4) {
			closing = true;
			collapse();
			// Children get a cancel instead of this move, so the list or a pressed row drops the
			// gesture.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		super.dispatchTouchEvent(ev);
		// The action is put back because the event object belongs to the caller.
		ev.setAction(action);
		return true;
	}

	/**
	 * The search bar with its margins (48dp + 2 x 8dp) just above the top edge.
	 */
	private int getHiddenMargin() {
		// 64 dp in pixels, negated: at density 2 this is -128, at density 3 it is -192.
		return -(int) (64 * getResources().getDisplayMetrics().density);
	}

	private int getTopMargin() {
		return ((ViewGroup.MarginLayoutParams) searchContainer.getLayoutParams()).topMargin;
	}

	private void setTopMargin(int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) searchContainer.getLayoutParams();
		lp.topMargin = margin;
		// setLayoutParams requests a new layout so the new margin takes effect, and the alpha is
		// kept in step with every margin change.
		searchContainer.setLayoutParams(lp);
		setSearchBgAlpha(margin);
	}
}
