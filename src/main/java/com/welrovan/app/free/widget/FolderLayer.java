/*
 * Shows one FolderInfo as a title field above a PageContainer of three-column pages, opening and
 * closing with a scale-and-fade around the folder's slot. While open, the items live in the page
 * container; close, and getFolderInfo while open, copy title and items back into the FolderInfo,
 * which alone holds them afterwards. setWorkspace and setFolderInfo reach views made in
 * onFinishInflate, so they must follow inflation. Points from WorkSpace include the status bar,
 * given once through setTopOffset.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.welrovan.app.free.R;
import com.welrovan.app.free.data.FolderInfo;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * The open folder: an editable title and the folder's pages (3 x 3 each). It grows out of the
 * folder's slot on open and shrinks back into it on close; WorkSpace drives it and reads the
 * result back through getFolderInfo.
 */
public class FolderLayer extends FrameLayout {

	private static final int ANIM_DURATION = 400;
	private static final int FOLDER_COLUMNS = 3;

	PageContainer pageContainer;
	EditText editText;
	View contentView;
	Animation currentAnimation;
	boolean animating;
	boolean shakeMode;
	Handler handler = new FolderHandler(this);
	WidgetCallback callback;

	private FolderInfo folderInfo;
	private int topOffset;
	/**
	 * Starts true, so a layer never opened reports closed and counts from folderInfo.
	 */
	private boolean closed = true;

	public FolderLayer(Context context) {
		super(context);
	}

	public FolderLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content views exist only after this inflation; pageContainer and editText are looked
		// up right after it.
		inflate(getContext(), R.layout.folder_layer_content, this);
		contentView = findViewById(R.id.folder_content);
		editText = (EditText) findViewById(R.id.folder_title);
		editText.setOnEditorActionListener(new FolderEditorActionListener(this));
		findViewById(R.id.folder_clear).setOnClickListener(new FolderClearClickListener(this));
		pageContainer = (PageContainer) findViewById(R.id.folder_pages);
		// Rows are maxItemsPerPage / 3, so with 9 items per page the grid is 3 x 3.
		pageContainer.setGrid(FOLDER_COLUMNS, FolderInfo.maxItemsPerPage / FOLDER_COLUMNS);
		// Folder cells are as tall as the desktop's.
		pageContainer.getLayoutParams().height = DisplayUtils.getPageContainerHeight()
				* (FolderInfo.maxItemsPerPage / FOLDER_COLUMNS) / DisplayUtils.getRows();
	}

	public void setWorkspace(WidgetCallback callback) {
		this.callback = callback;
		pageContainer.setWorkspace(callback);
	}

	/** Status bar height: touch points from WorkSpace include it, this layer's origin does not. */
	public void setTopOffset(int offset) {
		topOffset = offset;
	}

	public void reset() {
		folderInfo = null;
		// Both the stored folder and the pages are cleared, so nothing from the previous folder is
		// read back.
		pageContainer.setFolderInfo(null);
		pageContainer.removeAllViews();
		editText.setText("");
	}

	/** The folder to show; WorkSpace then builds its pages with pageContainer.resetPages. */
	public void setFolderInfo(FolderInfo info) {
		folderInfo = info;
		editText.setText(info.title);
		pageContainer.setFolderInfo(info);
	}

	/**
	 * Opens a temporary folder around a plain item, holding that item's own ItemInfo (closing
	 * tells by it whether the folder is still just that item).
	 */
	public void setItem(DesktopItem item) {
		FolderInfo info = new FolderInfo();
		info.title = getResources().getString(R.string.default_folder_name);
		// Order holds the item's page and state its slot, as AppPage.layoutItems sets them, so the
		// folder is recorded at the item's place.
		info.page = item.getOrder();
		info.position = item.getState();
		info.addItem(item.getItemInfo());
		setFolderInfo(info);
	}

	/**
	 * Grows the pages out of the point (x, y), the folder's slot in this layer's coordinates.
	 */
	public void open(boolean anim, int x, int y) {
		closed = false;
		animating = true;
		setVisibility(View.VISIBLE);
		contentView.setVisibility(View.INVISIBLE);
		Animation animation = buildAnimation(true, x, y);
		animation.setAnimationListener(new FolderOpenAnimationListener(this));
		currentAnimation = animation;
		if (anim) {
			pageContainer.startAnimation(animation);
		} else {
			// Without animation the end step runs at once, so both paths finish through the same
			// listener.
			new FolderOpenAnimationListener(this).onAnimationEnd(animation);
		}
	}

	/**
	 * Shrinks the pages back into (x, y). The folder's content is read before the pages go, so
	 * getFolderInfo and getItemCount keep answering once it is closed.
	 */
	public void close(boolean anim, int x, int y) {
		// This must come first: once closed is true, getFolderInfo stops refreshing from the
		// pages.
		updateFolderInfo();
		closed = true;
		animating = true;
		// Ends any title editing and hides the keyboard as the folder goes.
		closeEditor();
		contentView.setVisibility(View.INVISIBLE);
		Animation animation = buildAnimation(false, x, y);
		animation.setAnimationListener(new FolderCloseAnimationListener(this));
		currentAnimation = animation;
		if (anim) {
			pageContainer.startAnimation(animation);
		} else {
			new FolderCloseAnimationListener(this).onAnimationEnd(animation);
		}
	}

	private Animation buildAnimation(boolean opening, int x, int y) {
		float from = opening ? 0f : 1f;
		float to = opening ? 1f : 0f;
		AnimationSet set = new AnimationSet(true);
		// The pivot is absolute within pageContainer, so the layer point is shifted by the
		// container's left and top.
		set.addAnimation(new ScaleAnimation(from, to, from, to, Animation.ABSOLUTE,
				x - pageContainer.getLeft(), Animation.ABSOLUTE, y - pageContainer.getTop()));
		set.addAnimation(new AlphaAnimation(from, to));
		set.setDuration(ANIM_DURATION);
		// Filling after keeps the end state, so a closed container stays scaled to 0 and
		// transparent until the next animation.
		set.setFillAfter(true);
		return set;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isScrolling() {
		return pageContainer.isScrolling();
	}

	public AppPage getFocusPage() {
		return pageContainer.getFocusPage();
	}

	public Rect getVacantRect() {
		return pageContainer.getVacantRect();
	}

	/** (x, y) is a touch point of WorkSpace. */
	public DesktopItem findItemAt(int x, int y, int offsetX, int offsetY) {
		// topOffset joins the vertical offset handed on, because WorkSpace's points include the
		// status bar.
		return pageContainer.findItemAt(x, y, offsetX, topOffset + offsetY);
	}

	/** (x, y) is the dragged item's centre in the drag layer, which shares this layer's origin. */
	public int findTargetIndex(int x, int y, int offsetX, int offsetY) {
		return pageContainer.findTargetIndex(x, y, offsetX, offsetY);
	}

	/** True outside the title row and the pages. */
	public boolean isOutsideFolder(int x, int y) {
		// The title row and the pages are spanned from the smaller top to the larger bottom,
		// across the pages' width.
		int top = Math.min(contentView.getTop(), pageContainer.getTop());
		int bottom = Math.max(contentView.getBottom(), pageContainer.getBottom());
		Rect folder = new Rect(pageContainer.getLeft(), top, pageContainer.getRight(), bottom);
		// y is first moved into this layer's coordinates by removing the status bar height.
		return !folder.contains(x, y - topOffset);
	}

	public int getItemCount() {
		if (closed) {
			// A missing folder or item list counts as 0.
			return folderInfo == null || folderInfo.items == null ? 0 : folderInfo.items.size();
		}
		return pageContainer.getItemList().size();
	}

	public FolderInfo getFolderInfo() {
		if (!closed) {
			updateFolderInfo();
		}
		return folderInfo;
	}

	/**
	 * Copies the title and the pages' items into the folder and redraws its icon.
	 */
	private void updateFolderInfo() {
		if (folderInfo == null) {
			return;
		}
		folderInfo.title = editText.getText().toString();
		// The list is replaced as a whole, and each ItemInfo takes this folder's id, including
		// items dragged in from the desktop.
		ArrayList items = new ArrayList();
		for (DesktopItem item : pageContainer.getItemList()) {
			ItemInfo info = item.getItemInfo();
			info.folderId = folderInfo.folderId;
			items.add(info);
		}
		folderInfo.items = items;
		// The icon is rendered again on every sync so it shows the current items.
		folderInfo.icon = folderInfo.renderIcon(getContext());
	}

	public void setShakingMode(boolean shaking) {
		shakeMode = shaking;
		pageContainer.setShakingMode(shaking);
	}

	public void autoScroll() {
		pageContainer.autoScroll();
	}

	public void closeEditor() {
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
