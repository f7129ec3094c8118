/*
 * A launcher home screen built on a FrameLayout. It stacks the app pages, the dock, a folder
 * layer, a drag layer, a 3D-touch layer and a search page that sits to the left of the app page.
 * dispatchTouchEvent intercepts every touch and decides how each gesture is handled: a horizontal
 * swipe slides the search/app layer, an edit-mode drag moves icons or builds folders, and a long
 * press is timed through workspaceHandler. Shared flags coordinate touch handling, delayed handler
 * messages and animation listeners: isEditMode, inFolderMode, isAnimating, isDraggingItem, and the
 * selected, dragged, hovered and displaced items. initViews runs from onFinishInflate and must
 * finish before any other method, because it sets every child reference.
 */
package com.welrovan.app.free.widget;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.welrovan.app.free.BlurHelper;
import com.welrovan.app.free.DisplaySettingsActivity;
import com.welrovan.app.free.R;
import com.welrovan.app.free.data.AdLoader;
import com.welrovan.app.free.data.ClickCounter;
import com.welrovan.app.free.data.FolderInfo;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;

public class WorkSpace extends FrameLayout implements WidgetCallback {

	static final String TAG = WorkSpace.class.getSimpleName();
	
	/** 滚动的Interpolator */
    private static final Interpolator SCROLL_INTERPOLATOR = new DecelerateQuintInterpolator();
    
    
    private final int ANIM_DURATION_SHORT = 400;
    
    private final int SCROLL_DURATION_LONG = 1000;

    // 动画持续时间
    private final int ANIM_DURATION = 400;

   
    /**
     * Delay in milliseconds before enterEditMode posts the first MSG_SHAKE.
     */
    private final int SHAKE_INTERVAL = 25;

    /**
     * Milliseconds between the last resetIdleTimer call and delivery of MSG_IDLE_RESET.
     */
    private final int IDLE_DELAY = 5000; 

    private final int TOUCH_SLOP_UNIT = 8; 
	
	
	 /**
	  * Message codes handled by workspaceHandler. This class posts MSG_CLEAR_STATE from
	  * exitEditMode, MSG_LONG_PRESS 1000 ms after a DOWN, MSG_CHECK_CHANGE_PAGE while an icon is
	  * held at a screen edge, MSG_FOLDER_HOVER after folderHoverDelay over one icon, MSG_SHAKE
	  * from enterEditMode, and MSG_IDLE_RESET from resetIdleTimer.
	  */
	 private static final int MSG_SCROLL_END = 1;
	    static final int MSG_CLEAR_STATE = 2;
	    static final int MSG_LONG_PRESS = 3;
	    static final int MSG_CHECK_CHANGE_PAGE = 4;
	    static final int MSG_FOLDER_HOVER = 5;
	    static final int MSG_SHAKE = 6;
	    static final int MSG_IDLE_RESET = 7;
	    
	    /** 普通状态 */
	    private static final int STATE_NORMAL = 0;
	    /** 滑动状态 */
	    private static final int STATE_SCROLL = 1;
	    /** 文件夹状态 */
	    private static final int STATE_FOLDER = 2;
	    
	    /**
	     * Set when a TYPE_SMS item is added. setMessageCount writes its badge, and clearItems
	     * drops it.
	     */
	    DesktopItem messageItem; // 信息应用
	    /**
	     * Set when a TYPE_PHONE item is added. setPhoneCallCount writes its badge, and clearItems
	     * drops it.
	     */
	    DesktopItem phoneCallItem; // 电话应用
	    CalendarWidget calendarItem;
	    ClockWidget clockItem;
	    WeatherWidget weatherItem;
	    /**
	     * Set by setAdItem. While it is non-null, removePackage and addItemToLastPage send the
	     * market package to it instead of to the pages.
	     */
	    MarketIconItem adProvider;
	    /**
	     * True when the opened folder's source item has order -2, which means it sits in the dock.
	     * openFolder then animates bottomBar instead of the focused page.
	     */
	    boolean isDockDrag; // 标记图标在Dock上
	    // 动画中
	    boolean isAnimating = false;
	    /**
	     * The page that played the folder-open animation. closeFolder asks this same page for the
	     * matching close animation.
	     */
	    AppPage animatingPage;
	    // 打开的图标
	    DesktopItem dragSourceItem; 
	    /**
	     * The source item's getState value. It is passed to getOpenAnimation and getCloseAnimation
	     * and to the close listener.
	     */
	    int dragSourcePosition; // 打开图标的位置
	    
	    /**
	     * The SettingItem whose badge updateBadgeCounts sets. It is recorded whenever an added
	     * item turns out to be a SettingItem.
	     */
	    SettingItem badgeItem;
	    BoostView boostItem; // 加速界面
	    
	    // 页面滑动相关
	    boolean isScrolling = false;
	    // 页面拖动相关
	    boolean isPageScrolling = false;
	    
	    /**
	     * Horizontal scroll ranges from 0 to getWidth(): 0 shows the search page, getWidth() shows
	     * the app page. Every swipe and snap moves this view.
	     */
	    View slidableLayer;
	    /**
	     * Its alpha follows the slide position, from 0 on the search page to 1 on the app page
	     * (see updateBlurAlpha).
	     */
	    View staticLayer;
	    /**
	     * Receives the scale and fade animations when a folder opens or closes, and is pushed
	     * below the status bar by setStatusBarHeight.
	     */
	    View pageLayer;
	    /**
	     * Lets a drag post only one MSG_CHECK_CHANGE_PAGE while resting at an edge. handleDragMove
	     * clears it after posting, and startDrag sets it back to true.
	     */
	    boolean canCheckPageChange = true;
	    /** 页面容器 */
	    PageContainer pageContainer;
	    /** 3D Touch层 */
	    Touch3DLayer touch3DLayer;
	    /** 屏幕底部Dock栏 */
	    BottomBar bottomBar;
	    /** 拖动显示层 */
	    DragingLayer dragLayer;
	    /** 文件夹层 */
	    FolderLayer folderLayer;
	    /** 页面指示器视图 */
	    PageIndicator pageIndicator;
	    /**
	     * The search page and the app page share the slidable layer. initScroller gives both the
	     * display width.
	     */
	    SearchPage searchPage;
	    View appPage;
	    /** 搜索页面拖拽视图 */
	    SearchPageDragView searchDragView;
	    // 壁纸相关
	    ImageView backgroundImage;
	    /**
	     * Holds a blurred copy of the wallpaper. updateBlurAlpha fades it in as the layer slides
	     * toward the search page.
	     */
	    ImageView blurWallpaperLayer;
	    /**
	     * The wallpaper drawable last applied. onResume compares against it so that it only
	     * re-blurs when the drawable object changes.
	     */
	    Drawable wallpaperDrawable;
	    /**
	     * When true, backgroundImage is hidden and the zoom animations are skipped.
	     */
	    boolean hasLiveWallpaper;
	    /**
	     * Records whether searchPage.onShow was the last call made, so computeScroll calls onShow
	     * and onHide once each time a scroll settles, not on every frame.
	     */
	    boolean isSearchShown = false;
	    // 编辑相关
	    boolean isEditMode;
	    /**
	     * While true, dispatchTouchEvent consumes every event without acting on it. lockTouch sets
	     * it and onResume clears it.
	     */
	    boolean touchLocked;
	    /**
	     * Set by startDrag and cleared by onDrop. While it is true in edit mode, touches are not
	     * forwarded to children.
	     */
	    boolean isDraggingItem;
	    /**
	     * The floating copy made by createDragItem and shown in dragLayer; its hit rect centre
	     * decides every drop target. Not the item that was pressed.
	     */
	    DesktopItem dragItem;
	    /**
	     * The item under the finger at DOWN, highlighted until UP.
	     */
	    DesktopItem selectedItem;
	    /**
	     * The item that vacate pushed out of a full page during a drag. onDrop moves it onto the
	     * following pages after the drop.
	     */
	    DesktopItem pendingDropItem;
	    // 文件夹相关
	    DesktopItem hoverItem;
	    /**
	     * When true, hit tests, gaps and drops go through folderLayer instead of the main pages
	     * and dock.
	     */
	    boolean inFolderMode;
	    /**
	     * UP merges dragItem into hoverItem only while this is true. handleDragMove clears it as
	     * soon as the drag leaves the hovered icon.
	     */
	    boolean isFolderDropPending;
	    int lastPageIndex = 0;
       // 记录拖动偏移量
	    int dragOffsetX = 0;
	    /**
	     * Left and top of the container holding the folder's source item. They are added to its
	     * hit rect to get screen coordinates in dragRect.
	     */
	    int dragOffsetY = 0;
	    /**
	     * Screen rect of the item a folder opened from. closeFolder shrinks the folder back toward
	     * its top-left corner.
	     */
	    Rect dragRect;
	    // 触摸相关
	    boolean hasMoved;
	    /**
	     * slidableLayer's scrollX when a Scroller run starts. Runs always begin at 0, so
	     * computeScroll adds the scroller's current X to this base.
	     */
	    int scrollStartX;
	    /**
	     * 0 while undecided, 1 for horizontal, 2 for vertical. updateDirection fixes it once per
	     * gesture, and DOWN resets it.
	     */
	    private int scrollDirection = 0;
	    private float downX;
	    private float downY;
	    /**
	     * Coordinates of the previous event, set at the end of every dispatch, so MOVE computes
	     * the distance since the last event rather than since DOWN.
	     */
	    private float lastTouchX;
	    private float lastTouchY;
	    // 滑动操作
	    int scrollDuration = 800;
	    private Scroller scroller;
	    /**
	     * Holds the last move delta passed to scrollHorizontal, not a position. Only its sign is
	     * used.
	     */
	    int lastScrollX;
	    int moveCountLimit = 10;
	    /**
	     * Milliseconds the dragged icon must rest over one target before MSG_FOLDER_HOVER fires.
	     */
	    int folderHoverDelay = 200;
	    int moveCount;
	    // 数据管理
	    boolean hasDataChanged;
	    /**
	     * Added to the y offset of DOWN hit tests, because setStatusBarHeight moves the layers
	     * down by this height.
	     */
	    private int statusBarHeight;
	    int moveThreshold = 5;
	    
	    /**
	     * All three constructors only call super. Child references come from initViews, which
	     * onFinishInflate runs, so an instance built in code without inflation has no children
	     * wired.
	     */
	    public WorkSpace(Context context) {
	        super(context);
	    }

	    public WorkSpace(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public WorkSpace(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    /**
	     * Created with a reference to this view. It receives every delayed message posted by the
	     * touch, drag and edit-mode code below.
	     */
	    Handler workspaceHandler = new WorkSpaceHandler(this);
	    
	    /**
	     * Runs on UP while an animation is in progress and an item is being dragged. It asks the
	     * chosen page for its insertable position, vacates that slot, lays the page out without
	     * animation, and flies the drag layer into the gap, animated only if the finger moved.
	     * Whatever vacate pushes out is kept in pendingDropItem for onDrop to cascade.
	     */
	    private void resetDragTarget() {
            DesktopItem item = null;
            Rect rect = null;
            if (inFolderMode) {
                int index = pageContainer.getFocusPage().getInsertablePosition();
                item = pageContainer.getFocusPage().vacate(index);
                rect = pageContainer.getVacantRect();
                pageContainer.getFocusPage().layoutItems(false);
            } else {
                int index2 = folderLayer.getFocusPage().getInsertablePosition();
                // 首位不可插入
                if (index2 == 0) {
                    index2++;
                }

                item = folderLayer.getFocusPage().vacate(index2);
                rect = folderLayer.getVacantRect();
                folderLayer.getFocusPage().layoutItems(false);
            }
            if (hasMoved) {
                dragLayer.dropTo(rect, true);
            } else {
                dragLayer.dropTo(rect, false);
            }
            pendingDropItem = item;
        }
	    
	    /**
	     * Runs from MOVE in edit mode when the finger has nearly stopped. It ends in one of three
	     * outcomes. At a side edge it starts the page-change timer. Over another icon it starts
	     * the folder-hover timer. Otherwise it moves the gap to the slot under the drag centre.
	     * The centre is the hit rect midpoint: left 100 and width 80 give x 140.
	     */
	    private void handleDragMove() {
            // 动画中则不做任何操作
            if (isAnimating) {
                return;
            }
            // 中心点坐标
            int x = dragItem.getHitRect().left + dragItem.getHitRect().width() / 2;
            int y = dragItem.getHitRect().top + dragItem.getHitRect().height() / 2;

            // 图标拖到屏幕左右边缘
            if (y < bottomBar.getTop() && (dragItem.getHitRect().left <= 0 || dragItem.getHitRect().right >= getWidth())) {
                // 延时更换页面
                if (canCheckPageChange) {
                    // Waits 2000 ms while the page container is still scrolling and 1000 ms
                    // otherwise. Clearing canCheckPageChange stops every later MOVE from posting
                    // again.
                    if (pageContainer.isScrolling()) {
                        workspaceHandler.sendEmptyMessageDelayed(MSG_CHECK_CHANGE_PAGE, 2000);
                    } else {
                        workspaceHandler.sendEmptyMessageDelayed(MSG_CHECK_CHANGE_PAGE, 1000);
                    }
                    Log.e(TAG, "ACTION_MOVE  MSG_CHECK_CHANGE_PAGE");
                    canCheckPageChange = false;
                }
                // Moving to an edge cancels any pending folder merge and removes the hover
                // highlight.
                workspaceHandler.removeMessages(MSG_FOLDER_HOVER);
                if (hoverItem != null) {
                    hoverItem.setLocked(false);
                }
                if (dragItem != null) {
                    dragItem.setFocused(false);
                }
                isFolderDropPending = false;
            } else {
                // Folder building only happens on the main pages and the dock, and only when the
                // dragged item is not itself a folder (isWidget).
                if (!inFolderMode && !dragItem.isWidget()) {
                    // 根据x、y坐标计算相应的itemView
                    DesktopItem oldHoverItem = hoverItem;
                    if (y < bottomBar.getTop()) {
                        hoverItem = pageContainer.findHoverItem(x, y, 0, 0);
                    } else {
                        hoverItem = bottomBar.findHoverItem(x, y, bottomBar.getLeft(), bottomBar.getTop());
                    }
                    // If the target is the same icon as before, the method returns so the running
                    // hover timer is not restarted. A different target unlocks the old one first.
                    if (oldHoverItem != null) {
                        if (hoverItem != oldHoverItem) {
                            oldHoverItem.setLocked(false);
                            dragItem.setFocused(false);
                        } else {
                            return;
                        }
                    }
                    if (hoverItem != null) {
                        // 标记为正在悬浮中
                        if (hoverItem != null) {
                            hoverItem.setLocked(true);
                        }
                        if (dragItem != null) {
                            dragItem.setFocused(true);
                        }
                        // 延时执行创建文件夹逻辑
                        moveCount = 0;
                        workspaceHandler.removeMessages(MSG_FOLDER_HOVER);
                        // Restarted for each new hover target, so MSG_FOLDER_HOVER fires only after
                        // folderHoverDelay (200 ms) on one item.
                        workspaceHandler.sendEmptyMessageDelayed(MSG_FOLDER_HOVER, folderHoverDelay);
                        return;
                    }
                }
                // Reached when no icon is hovered, in folder mode, or when dragging a folder. Any
                // merge state is cancelled and the code falls back to reordering.
                workspaceHandler.removeMessages(MSG_FOLDER_HOVER);
                if (hoverItem != null) {
                    hoverItem.setLocked(false);
                }
                if (dragItem != null) {
                    dragItem.setFocused(false);
                }
                isFolderDropPending = false;
                AppPage currentPage = getActivePage();
                // 当前空位
                int index = currentPage.getVacantPos();
                int targetIndex = -1;
                if (inFolderMode) {
                    targetIndex = folderLayer.findTargetIndex(x, y, 0, 0);
                } else {
                    // Only one gap exists at a time. Above the dock, the target comes from the
                    // page grid and the dock's gap is removed; below it, the target comes from the
                    // dock and the page's gap is removed.
                    if (y < bottomBar.getTop()) {
                        targetIndex = pageContainer.findTargetIndex(x, y, 0, 0);
                        // 不占位
                        bottomBar.clearVacant(true);
                    } else {
                        targetIndex = bottomBar.findTargetIndex(x, y, bottomBar.getLeft(), bottomBar.getTop());
                        // 不占位
                        currentPage.clearVacant(true);
                    }
                }
                // The gap moves only to a valid slot that differs from the current one, and never
                // while the page is busy. Example: gap at 3, drag centre over slot 5, so vacate(5)
                // runs and both page and dock relayout with animation.
                if (index != targetIndex && targetIndex != -1 && !currentPage.isBusy()) {
                    // 预留位置
                    DesktopItem hoverItem = null;
                    // vacate returns the item pushed out when the container is full, or null when
                    // there was room.
                    if (y < bottomBar.getTop()) {
                        hoverItem = currentPage.vacate(targetIndex);
                    } else {
                        hoverItem = bottomBar.vacate(targetIndex);
                    }
                    currentPage.layoutItems(true);
                    currentPage.invalidate();
                    bottomBar.layoutItems(true);
                    bottomBar.invalidate();
                    // Only the first displaced item of a drag is kept; onDrop pushes it onto
                    // the following pages after the drop.
                    if (pendingDropItem == null) {
                        pendingDropItem = hoverItem;
                    }
                } else {
                	// 拖出文件夹区域则关闭文件夹
                    if (inFolderMode && folderLayer.isOutsideFolder(x, y)) {
                        closeFolder();
                    }
                }
            }
        }
	    
	    /**
	     * setFillAfter keeps the zoomed-in scale after the animation ends, until zoomOutBackground
	     * runs. With a live wallpaper, backgroundImage is hidden, so nothing is animated.
	     */
	    private void zoomInBackground() {
            Animation zoonInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bg_zoom_in);
            zoonInAnimation.setFillAfter(true);
            if (!hasLiveWallpaper) {
                backgroundImage.startAnimation(zoonInAnimation);
            }
        }
	    
	    /**
	     * Reverses zoomInBackground when a folder closes, and likewise keeps its end state.
	     */
	    private void zoomOutBackground() {
            Animation zoonOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bg_zoom_out);
            zoonOutAnimation.setFillAfter(true);
            if (!hasLiveWallpaper) {
                backgroundImage.startAnimation(zoonOutAnimation);
            }
        }
	    
	    /**
	     * Maps the slide position to two alphas. With width 1080: blurMin is 360. At scrollX 1080
	     * (app page), blurPos is 720, so staticLayer alpha is 1 and blur alpha is 0. At scrollX
	     * 720, both are 0.5. At scrollX 0, blurPos clamps to 0, so staticLayer alpha is 0 and blur
	     * alpha is 1.
	     */
	    private void updateBlurAlpha() {

			final int blurMin = (getWidth() / 3);

			int blurPos = slidableLayer.getScrollX() - blurMin;
			if (blurPos <= 0) {
				// 0-blurMin
				blurPos = 0;
			}
			// 透明度0~1
			float alpha = (float) (blurPos) / (getWidth() - blurMin);
			staticLayer.setAlpha(alpha);

			// The blur alpha counts down from the fixed 720, not from the width. A blurPos above
			// 720 makes it negative, which hides the layer. Example: width 1440 at scrollX 1440
			// gives blurPos 960 and alpha about -0.33.
			blurPos = 720 - blurPos;

			float blurAlpha = (float) (blurPos) * 1 / 720;
			if (blurAlpha < 0) {
				blurWallpaperLayer.setVisibility(View.INVISIBLE);
				blurAlpha = 0;
			} else {
				blurWallpaperLayer.setVisibility(View.VISIBLE);
			}
			// 模糊透明度0~1
			if (blurAlpha > 1) {
				blurAlpha = 1;
			}
			blurWallpaperLayer.setAlpha(blurAlpha);

		}
	    
	    /**
	     * True whenever the layer is left of its app-page position, including partway through a
	     * swipe, not only when the search page is fully shown.
	     */
	    private boolean isAwayFromAppPage() {
	        return slidableLayer.getScrollX() < getWidth();
	    }
	    
	    /**
	     * 隐藏输入法键盘
	     */
	    private void hideInputMethod() {
	        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        if (imm.isActive()) {
	            // 键盘处于激活状态则隐藏键盘
	            imm.hideSoftInputFromWindow(getWindowToken(), 0);
	        }
	    }
	    
	    /**
	     * Ends a swipe by the sign of the last move delta. A positive delta (finger moving right)
	     * snaps to 0, the search page; otherwise it snaps to getWidth(). Example: width 1080,
	     * scrollX 700 and a last delta of +12 give a scroll of -700 over scrollDuration.
	     */
	    private void snapAfterSwipe() {
	        int destX = 0;
	        destX = (lastScrollX >= 0 ? 0 : getWidth());
	        scrollStartX = slidableLayer.getScrollX();
	        int duration = scrollDuration; // 动画执行时间
	        scroller.startScroll(0, 0, destX - scrollStartX, 0, duration);
	        isScrolling = true;
	        invalidate();
	    }

	    /**
	     * Starts the same Scroller run as snapAfterSwipe, always toward the app page at
	     * getWidth(). computeScroll then animates it.
	     */
	    private void scrollToAppPage() {
	        int destX = getWidth();
	        scrollStartX = slidableLayer.getScrollX();
	        int duration = scrollDuration; // 动画执行时间
	        scroller.startScroll(0, 0, destX - scrollStartX, 0, duration);
	        isScrolling = true;
	        invalidate();
	    }
	    
	    /**
	     * Crops the window's drawing cache below the visible frame's top, which leaves out the
	     * status bar. The result's height is the display height minus that top. onItemSelected
	     * blurs it for the 3D-touch background.
	     */
	    Bitmap captureScreen(Activity context) {
            View curView = context.getWindow().getDecorView();
            // 开启绘图缓存
            curView.buildDrawingCache();
            Rect frame = new Rect();
            curView.getWindowVisibleDisplayFrame(frame);
            int top = frame.top; // 状态栏的高度
            // 获取屏幕长和高
            Display display = context.getWindowManager().getDefaultDisplay();
            int mScreenWidth = display.getWidth();
            int mScreenHeight = display.getHeight();
            // 跳过状态栏画出屏幕截图
            curView.setDrawingCacheEnabled(true);
            Bitmap curBitmap = Bitmap.createBitmap(curView.getDrawingCache(), 0, top, mScreenWidth, mScreenHeight - top);
            curView.destroyDrawingCache();
            return curBitmap;
        }
	    
	    /**
	     * Appends pages until the index exists. Example: with 2 pages, index 4 creates pages 2, 3
	     * and 4, each with the current grid, its own index and this workspace.
	     */
	    private AppPage getOrCreatePage(int pageIndex) {
	        AppPage page;
	        int totalPages = pageContainer.getTotalPages();
	        if (pageIndex < totalPages) {
	            page = pageContainer.getPage(pageIndex);
	        } else {
	            for (int i = totalPages; i <= pageIndex; i++) {
	                page = new AppPage(getContext());
	                page.setGrid(DisplayUtils.getColumns(), DisplayUtils.getRows());
	                page.setPageIndex(i);
	                page.setWorkspace(this);
	                pageContainer.addPage(page);
	            }
	            page = pageContainer.getPage(pageIndex);
	        }
	        return page;
	    }
	    
	    /**
	     * The direction is decided only while it is still 0. It becomes horizontal when dx > 5 and
	     * dx exceeds dy by more than 5, and vertical when dy > 5 and dy + 5 > dx. Example: dx 8,
	     * dy 6 is not horizontal (8 is not above 11) but is vertical. dx 3, dy 2 stays undecided.
	     */
	    private void updateDirection(float x, float y) {
	        float deltaX = Math.abs(x - downX);
	        float deltaY = Math.abs(y - downY);
	        if (scrollDirection == 0) {
	            if (deltaX > 5 && deltaX > 5 + deltaY) {
	                scrollDirection = 1;
	            } else if (deltaY > 5 && 5 + deltaY > deltaX) {
	                scrollDirection = 2;
	            } else {
	                scrollDirection = 0;
	            }
	        }
	    }
	    
	    /**
	     * 获取当前整个屏幕视图
	     */
	    private Bitmap captureFullScreen(Activity context) {
	        View curView = context.getWindow().getDecorView();
	        // 开启绘图缓存
	        curView.buildDrawingCache();
	        // 获取屏幕长和高
	        Display display = context.getWindowManager().getDefaultDisplay();
	        int mScreenWidth = display.getWidth();
	        int mScreenHeight = display.getHeight();
	        curView.setDrawingCacheEnabled(true);
	        Bitmap curBitmap = Bitmap.createBitmap(curView.getDrawingCache(), 0, 0, mScreenWidth, mScreenHeight);
	        curView.destroyDrawingCache();
	        return curBitmap;
	    }
	    
	    /**
	     * Subtracts the finger's movement since the last event and clamps to 0..getWidth().
	     * Example: scrollX 1080 with a delta of +30 gives 1050, moving toward the search page.
	     * Each step also hides the keyboard and recomputes the blur.
	     */
	    private void scrollHorizontal(int deltaX) {
	        int scrollX = slidableLayer.getScrollX() - deltaX; // 本次需要滚动的距离
	        if (scrollX > getWidth()) {
	            scrollX = getWidth();
	        }
	        if (scrollX < 0) {
	            scrollX = 0;
	        }
	        slidableLayer.scrollTo(scrollX, slidableLayer.getScrollY());
	        // Holds the last delta, not a position; snapAfterSwipe reads its sign.
	        lastScrollX = deltaX;
	        hideInputMethod();
	        updateBlurAlpha();
	    }
	    
	    /**
	     * deltaX is measured from DOWN, not from the last event. No swipe starts in edit or folder
	     * mode, and a vertical-dominant move cancels one. Otherwise a swipe, once started,
	     * continues. It starts leftward while the layer is short of the app page, or rightward
	     * while the page container is at its first page (scrollX <= 0), once the move passes the
	     * touch slop.
	     */
	    private void updatePageScrolling(int deltaX, int deltaY) {
	        // deltaX < 0则右滑
	        if (isEditMode || inFolderMode) {
	            isPageScrolling = false;
	        } else {
	            // 当y轴的滑动距离大于x轴
	            if (Math.abs(deltaX) < Math.abs(deltaY)) {
	                isPageScrolling = false;
	            } else if (!isPageScrolling) {
	                if (deltaX < 0 && slidableLayer.getScrollX() < getWidth() && Math.abs(deltaX) > DisplayUtils.getTouchSlop()) {
	                    isPageScrolling = true;
	                } else if (deltaX > 0 && slidableLayer.getScrollX() >= 0 && pageContainer.getScrollX() <= 0 && Math.abs(deltaX) > DisplayUtils.getTouchSlop()) {
	                    isPageScrolling = true;
	                } else {
	                    isPageScrolling = false;
	                }
	            }
	        }
	    }
	    
	    /**
	     * Saves on a new SaveFolderThread and returns at once.
	     */
	    void saveFolderWidgets(FolderInfo folderInfo) {
	        SaveFolderThread thread = new SaveFolderThread(this, folderInfo);
	        thread.start();
	    }
	    
	    /**
	     * Cascades an overflow item. Each later page's pushItem takes it and returns its own
	     * overflow, and the loop stops at the first page that returns null. In folder mode the
	     * folder's pages are used.
	     */
	    private void moveItemToNextPages(DesktopItem item) {
	        PageContainer pageSource = inFolderMode ? folderLayer.pageContainer : pageContainer;
	        for (int i = pageSource.getFocusIndex() + 1; i < pageSource.getTotalPages(); i++) {
	            AppPage nextPage = pageSource.getPage(i);
	            if (nextPage != null) {
	                item = nextPage.pushItem(item);
	            }
	            if (item == null) {
	                // 已放入有空位的页面
	                break;
	            }
	        }
	    }
	    
	    final AppPage getActivePage() {
	        if (inFolderMode) {
	            return folderLayer.getFocusPage();
	        } else {
	            return pageContainer.getFocusPage();
	        }
	    }
	    
	    /**
	     * 初始化滚动器，并默认显示App页面
	     */
	    private void initScroller() {
	        scroller = new Scroller(getContext(), SCROLL_INTERPOLATOR);
	        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	        int w = wm.getDefaultDisplay().getWidth();
	        int h = wm.getDefaultDisplay().getHeight();
	        // 搜索页面和App页面布局调整
	        LinearLayout.LayoutParams searchLp = (LinearLayout.LayoutParams) searchPage.getLayoutParams();
	        searchLp.width = w;
	        searchPage.setLayoutParams(searchLp);
	        LinearLayout.LayoutParams appLp = (LinearLayout.LayoutParams) appPage.getLayoutParams();
	        appLp.width = w;
	        appPage.setLayoutParams(appLp);
	        slidableLayer.scrollTo(w, slidableLayer.getScrollY());
	    }
	    
	    /**
	     * Sets the page container, dock and dock background heights from DisplayUtils, then
	     * requests layout for each so the new heights apply.
	     */
	    private void updateLayoutSizes() {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int currentWidth = getWidth();
            int currentHeight = getHeight();
            int pageWidth = pageContainer.getWidth();
            int pageHeight = pageContainer.getHeight();
            int bottomBarWidth = bottomBar.getWidth();
            int bottomBarHeight = bottomBar.getHeight();
            DisplayUtils.getScreenWidth();
            DisplayUtils.getScreenHeight();

            pageContainer.getLayoutParams().height = DisplayUtils.getPageContainerHeight();
            bottomBar.getLayoutParams().height = DisplayUtils.getBottomBarHeight();

            View bottomBGView = findViewById(R.id.bottombar_bg);
            bottomBGView.getLayoutParams().height = DisplayUtils.getBottomBarHeight();

            pageContainer.requestLayout();
            bottomBar.requestLayout();
            bottomBGView.requestLayout();
        }
	    
	    /**
	     * Persists the items on a new SaveItemsThread without waiting.
	     */
	    final void saveItemsAsync() {
	        SaveItemsThread thread = new SaveItemsThread(this);
	        thread.start();
	    }
	    
	    /**
	     * True only at scrollX exactly 0, the fully shown search page.
	     */
	    private boolean isInSearchPage() {
	        boolean ret = false;
	        if (slidableLayer.getScrollX() == 0) {
	            ret = true;
	        }
	        Log.e(TAG, "InSearchPage  ret=" + ret);
	        return ret;
	    }
	    
	    /**
	     * Places the drop on UP in edit mode. If the drag centre is at or below the dock's top and
	     * the dock has an insertable position, the gap opens in the dock. Otherwise it opens on
	     * the active page. The drag layer then flies to the gap. Only a page gap can displace an
	     * item into pendingDropItem.
	     */
	    private void finishDragPlacement() {
            DesktopItem destItem = null;
            Rect pendingRect = null;
            int dockPos = -1;
            int y = dragItem.getHitRect().top + dragItem.getHitRect().height() / 2;
            if (!inFolderMode && y >= bottomBar.getTop()) {
                dockPos = bottomBar.getInsertablePosition(); // -1
                if (dockPos != -1) {
                    bottomBar.vacate(dockPos);
                    pendingRect = bottomBar.getVacantRect();
                    bottomBar.layoutItems(true);
                }
            }
            if (dockPos == -1) {
                AppPage currentPage = getActivePage();
                int index = -1;
                index = currentPage.getInsertablePosition();
                destItem = currentPage.vacate(index);
                if (inFolderMode) {
                    pendingRect = folderLayer.getVacantRect();
                } else {
                    pendingRect = pageContainer.getVacantRect();
                }
                currentPage.layoutItems(true);
            }
            if (hasMoved) {
                dragLayer.dropTo(pendingRect, true);
            } else {
                dragLayer.dropTo(pendingRect, false);
            }
            if (pendingDropItem == null) {
                pendingDropItem = destItem;
            }
        }
	    /**
	     * Closes the folder toward dragRect, reversing openFolder's animation; nothing happens
	     * when it is already closed. With isAnimating set, new touches are ignored on DOWN.
	     */
	    @Override
	    public void closeFolder() {
	        if (folderLayer.isClosed()) {
	            // 文件夹已经关闭，直接返回
	            return;
	        }
	        // The page layer and dock are made visible before the fade-in below, which animates
	        // them back into view.
	        pageContainer.setVisibility(View.VISIBLE);
	        bottomBar.setVisibility(View.VISIBLE);
	        isAnimating = true;
	        int pos = dragSourcePosition;
	        int x = dragRect.left;
	        int y = dragRect.top;
	        folderLayer.close(true, x, y);
	        AppPage currentPage = pageContainer.getFocusPage();
	        AnimationSet animationSet = new AnimationSet(true);
	        // Looks up the close animation from the same page and position used when the folder
	        // opened, so the motion mirrors it.
	        int animId = animatingPage.getCloseAnimation(pos);
	        Animation scaleAnim = AnimationUtils.loadAnimation(getContext(), animId);
	        animationSet.addAnimation(scaleAnim);
	        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
	        alphaAnim.setDuration(ANIM_DURATION);
	        animationSet.addAnimation(alphaAnim);
	        animationSet.setFillAfter(true);
	        animationSet.setAnimationListener(new CloseFolderAnimationListener(this, pos));
	        pageLayer.startAnimation(animationSet);
	        
	        zoomOutBackground();
	    }
	    
	    @Override
	    public void onItemSelected(int index, int state) {
	        // 显示3D Touch层
	        Activity host = null;
	        Context context = getContext();
	        if (context instanceof Activity) {
	            host = (Activity) context;
	        }
	        if (host != null && selectedItem != null && !selectedItem.isWidget()) {
	            Bitmap bmp = captureScreen(host);
	            Drawable dw = BlurHelper.blur(bmp, host);

	            touch3DLayer.setBackgroundDrawable(dw);
	            touch3DLayer.setSelectItem(selectedItem);
	        }
	    }
	    
	    /**
	     * Applies an unread count for packageName. A folder's badge is the sum of its apps' click
	     * totals, with count replacing the matching app's total; e.g. totals 3 and 2 plus a new
	     * count 5 give 10. SMS and PHONE items are skipped. Only the first matching item
	     * or folder is updated.
	     */
	    @Override
	    public void onBadgeCountChanged(int count, String packageName) {
	        ArrayList<DesktopItem> rootShortcuts = new ArrayList<DesktopItem>();
	        rootShortcuts.addAll(pageContainer.getItemList());
	        rootShortcuts.addAll(bottomBar.getItemList());
	        for (int i = 0; i < rootShortcuts.size(); i++) {
	            DesktopItem item = rootShortcuts.get(i);
	            // A folder's badge is rebuilt from each app's click total. The changed package's
	            // total is replaced by count.
	            if (item.isWidget()) {
	                ArrayList<ItemInfo> items = item.widgetInfo.items;
	                int totalCount = 0;
	                boolean needEdit = false;
	                for (ItemInfo widgetItem : items) {
	                    int itemCount = ClickCounter.getInstance().getTotal(widgetItem.packageName);
	                    if (widgetItem.packageName.equals(packageName)) {
	                        // 更新文件夹里对应的应用信息
	                        if (inFolderMode) {
	                            ArrayList<DesktopItem> itemList = folderLayer.pageContainer.getItemList();
	                            for (int j = 0; j < itemList.size(); j++) {
	                                DesktopItem markItem = itemList.get(j);
	                                if (markItem.itemInfo.type != ItemInfo.TYPE_SMS
	                                        && markItem.itemInfo.type != ItemInfo.TYPE_PHONE
	                                        && markItem.itemInfo.packageName.equals(packageName)) {
	                                    markItem.setBadgeCount(count);
	                                    markItem.invalidateBounds();
	                                    break;
	                                }
	                            }
	                        }
	                        itemCount = count;
	                        needEdit = true;
	                    }
	                    totalCount += itemCount;
	                }
	                // Only the folder containing the package is updated; the loop ends there.
	                if (needEdit) {
	                    item.setBadgeCount(totalCount);
	                    item.invalidateBounds();
	                    break;
	                }
	            } else {
	                if (item.itemInfo.type != ItemInfo.TYPE_SMS && item.itemInfo.type != ItemInfo.TYPE_PHONE
	                        && item.itemInfo.packageName.equals(packageName)) {
	                    item.setBadgeCount(count);
	                    item.invalidateBounds();
	                    break;
	                }
	            }
	        }
	    }
	    
	    /**
	     * Places an item from saved data. Page -2 means the dock, and 0 or more means that page.
	     * Any other page, or a full slot, falls back first to the last page and then to a newly
	     * appended page.
	     */
	    public void addShortcut(ItemInfo itemInfo) {
	        if (itemInfo != null) {
	            DesktopItem item = null;
	            if (itemInfo.page == -2) {
	                item = bottomBar.addItem(itemInfo);
	            } else if (itemInfo.page >= 0) {
	                item = getOrCreatePage(itemInfo.page).addItem(itemInfo);
	            }
	            if (item == null) {
	                // Its saved slot lies past a grid made smaller in the display settings.
	                item = getOrCreatePage(Math.max(0, pageContainer.getTotalPages() - 1)).addItem(itemInfo);
	            }
	            // Reached when the last page is full too. getOrCreatePage(total) appends exactly
	            // one page.
	            if (item == null) {
	                item = getOrCreatePage(pageContainer.getTotalPages()).addItem(itemInfo);
	            }
	            if (item instanceof SettingItem) {
	                this.badgeItem = (SettingItem) item;
	            }

	            // The special items are remembered by type so badge and weather code can reach
	            // them. The casts expect the page to have built the matching view class.
	            if (itemInfo.type == ItemInfo.TYPE_SMS) {
	                messageItem = item;
	            } else if (itemInfo.type == ItemInfo.TYPE_PHONE) {
	                phoneCallItem = item;
	            } else if (itemInfo.type == ItemInfo.TYPE_BOOST) {
	                boostItem = (BoostView) item;
	            }else if (itemInfo.type == ItemInfo.TYPE_CALENDAR) {
	                calendarItem = (CalendarWidget) item;
	            }else if(itemInfo.type == ItemInfo.TYPE_CLOCK){
	                clockItem = (ClockWidget) item;
	            }else if(itemInfo.type == ItemInfo.TYPE_WEATHER){
	                weatherItem = (WeatherWidget)item;
	            }
	        }
	    }
	    
	    /**
	     * Unlike addShortcut there is no fallback. A page number other than -2 or 0 and above, or
	     * a full page, leaves the folder unplaced.
	     */
	    public void addFolderItem(FolderInfo folderItem) {
	        if (folderItem != null) {
	            if (folderItem.page == -2) {
	                bottomBar.addFolder(folderItem);
	            } else if (folderItem.page >= 0) {
	                getOrCreatePage(folderItem.page).addFolder(folderItem);
	            }
	        }
	    }
	    
	    @Override
	    public void onDrop(DesktopItem dragItem) {
	        AppPage page = getActivePage();
	        if (dragItem != null) {
	            if (inFolderMode) {
	                page = folderLayer.getFocusPage();
	                page.dropItem(dragItem);
	                page.invalidate();
	            } else {
	                page = pageContainer.getFocusPage();
	                int y = dragItem.getHitRect().top + dragItem.getHitRect().height() / 2;
	                int columns = DisplayUtils.getDockColumns();
	                if (y > bottomBar.getTop() && bottomBar.getItemCount() < columns) {
	                    bottomBar.dropItem(dragItem);
	                } else {
	                    page.dropItem(dragItem);
	                    page.invalidate();
	                }
	            }
	        }
	        bottomBar.clearVacant(true);
	        page.clearVacant(true);
	        dragLayer.setVisibility(View.GONE);
	        this.dragItem = null;
	        isDraggingItem = false;
	        if (pendingDropItem != null) {
	            moveItemToNextPages(pendingDropItem);
	            pendingDropItem = null;
	        }
	    }
	    
	    /**
	     * The market package is routed to the ad item only when one is set. Otherwise the package
	     * is removed from the open folder, the dock and all pages.
	     */
	    public void removePackage(String packageName) {
	        if (adProvider != null && packageName.equals(ItemInfo.getMarketPackage(getContext()))) {
	            adProvider.onRemoved();
	        } else {
	            if (inFolderMode) {
	                folderLayer.pageContainer.removePackage(packageName);
	            }
	            bottomBar.removePackage(packageName);
	            pageContainer.removePackage(packageName);
	        }
	    }
	    
	    /**
	     * Adds to the last page, or to a newly appended page when the last is full. With no pages,
	     * page 0 is created first. Special items are recorded just as addShortcut does.
	     */
	    public void addItemToLastPage(ItemInfo itemInfo) {
	        if (adProvider != null && itemInfo.packageName.equals(ItemInfo.getMarketPackage(getContext()))) {
	            adProvider.refreshFromData(itemInfo);
	        } else {
	            int totalPage = pageContainer.getTotalPages();
	            AppPage page = null;
	            if (totalPage == 0) {
	                page = getOrCreatePage(0);
	            } else {
	                page = pageContainer.getPage(totalPage - 1);
	            }
	            DesktopItem newItem = page.addItem(itemInfo);
	            if (newItem == null) {
	                page = getOrCreatePage(totalPage);
	                newItem = page.addItem(itemInfo);
	            }
	            if (itemInfo.type == ItemInfo.TYPE_SMS) {
	                messageItem = newItem;
	            } else if (itemInfo.type == ItemInfo.TYPE_PHONE) {
	                phoneCallItem = newItem;
	            } else if (itemInfo.type == ItemInfo.TYPE_BOOST) {
	                boostItem = (BoostView) newItem;
	            } else if (itemInfo.type == ItemInfo.TYPE_CALENDAR) {
	                calendarItem = (CalendarWidget) newItem;
	            } else if (itemInfo.type == ItemInfo.TYPE_CLOCK) {
	                clockItem = (ClockWidget) newItem;
	            } else if (itemInfo.type == ItemInfo.TYPE_WEATHER) {
	                weatherItem = (WeatherWidget) newItem;
	            } else if (newItem instanceof SettingItem) {
	                badgeItem = (SettingItem) newItem;
	            }
	        }
	    }
	    
	    /**
	     * Same placement rule as addItemToLastPage, but for a folder, with no special-item
	     * bookkeeping.
	     */
	    public void addFolderToLastPage(FolderInfo folderInfo) {
	        int totalPage = pageContainer.getTotalPages();
	        AppPage page = null;
	        if (totalPage == 0) {
	            page = getOrCreatePage(0);
	        } else {
	            page = pageContainer.getPage(totalPage - 1);
	        }
	        DesktopItem newItem = page.addFolder(folderInfo);
	        if (newItem == null) {
	            page = getOrCreatePage(totalPage);
	            newItem = page.addFolder(folderInfo);
	        }
	    }
	    
	    /**
	     * Opens the folder layer for originItem from its on-screen rect. dragRect,
	     * dragSourcePosition and animatingPage are kept for closeFolder, which relies on them.
	     * Dock items have order -2 and use the dock offset; a selected item in edit mode uses
	     * offset 0.
	     */
	    @Override
	    public void openFolder(DesktopItem originItem) {
	        isDockDrag = false;
	        dragSourceItem = originItem;
	        // The item's state serves as its position when choosing the open and close animations.
	        dragSourcePosition = originItem.getState();
	        isAnimating = true;
	        int pos = dragSourcePosition;
	        dragOffsetX = 0;
	        dragOffsetY = 0;
	        if (originItem.getOrder() == -2) {
	            dragOffsetX = bottomBar.getLeft();
	            dragOffsetY = bottomBar.getTop();
	            isDockDrag = true;
	        } else {
	            dragOffsetX = pageContainer.getLeft();
	            dragOffsetY = pageContainer.getTop();
	        }
	        if (originItem == selectedItem && isEditMode) {
	            // 编辑模式下则图标相对自身坐标
	            dragOffsetX = 0;
	            dragOffsetY = 0;
	        }
	        dragRect = new Rect(originItem.getHitRect().left + dragOffsetX, originItem.getHitRect().top + dragOffsetY,
	                originItem.getHitRect().right + dragOffsetX, originItem.getHitRect().bottom + dragOffsetY);
	        int x = dragRect.left;
	        int y = dragRect.top;

	        // The folder layer is reset before new content is loaded, then a folder shows its
	        // FolderInfo and a single app shows itself.
	        folderLayer.reset();
	        FolderInfo folderInfo = null;
	        if (originItem.isWidget()) {
	            // 文件夹
	            folderInfo = originItem.getWidgetInfo();
	            folderLayer.setFolderInfo(folderInfo);
	        } else {
	            folderLayer.setItem(originItem);
	        }
	        folderLayer.pageContainer.resetPages(true);
	        folderLayer.open(true, x, y);
	        AppPage currentPage = pageContainer.getFocusPage();
	        if (isDockDrag) {
	            animatingPage = bottomBar;
	        } else {
	            animatingPage = currentPage;
	        }
	        // 暂不显示
	        animatingPage.setItemHidden(dragSourceItem, true);
	        AnimationSet animationSet = new AnimationSet(true);
	        int animId = animatingPage.getOpenAnimation(pos);
	        Animation scaleAnim = AnimationUtils.loadAnimation(getContext(), animId);
	        animationSet.addAnimation(scaleAnim);
	        // The page layer fades from 1 to 0 while the folder opens; closeFolder reverses
	        // this.
	        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
	        alphaAnim.setDuration(ANIM_DURATION);
	        animationSet.addAnimation(alphaAnim);
	        animationSet.setFillAfter(true);
	        animationSet.setAnimationListener(new OpenFolderAnimationListener(this));
	        pageLayer.startAnimation(animationSet);
	        
	        zoomInBackground();
	    }
	    
	    @Override
	    public boolean isEditing() {
	        return isEditMode;
	    }
	    
	    /**
	     * 设置View
	     */
	    public void initViews() {
	        pageContainer = (PageContainer) findViewById(R.id.page_container);
	        pageContainer.setWorkspace(this);
	        searchDragView = (SearchPageDragView) findViewById(R.id.dragView);
	        // 设置下拉监听器
	        pageContainer.setDropDownListener(new WorkSpaceOverlayListener(this));
	        bottomBar = (BottomBar) findViewById(R.id.bottombar);
	        int columns = DisplayUtils.getDockColumns();
	        // The dock is a single row whose column count comes from DisplayUtils.
	        bottomBar.setGrid(1, columns); // 1 row.
	        bottomBar.setWorkspace(this);
	        // Gives the dock index -2, matching the page value that saved dock items carry.
	        bottomBar.setPageIndex(-2);
	        dragLayer = (DragingLayer) findViewById(R.id.draging_layer);
	        dragLayer.setWorkspace(this);
	        folderLayer = (FolderLayer) findViewById(R.id.folder_layer);
	        folderLayer.setWorkspace(this);
	        touch3DLayer = (Touch3DLayer) findViewById(R.id.touch_layer);
	        touch3DLayer.setWorkspace(this);
	        touch3DLayer.setOnClickListener(new WorkSpaceClickListener(this));
	        blurWallpaperLayer = (ImageView) findViewById(R.id.blur_wallpaper_layer);
	        pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
	        // 设置指示器左侧搜索按钮
	        pageIndicator.setLeftIcon(R.layout.indicator_search);
	        pageContainer.setIndicator(pageIndicator);

	        int pageColumns = DisplayUtils.getColumns();
	        int rows = DisplayUtils.getRows();
	        pageContainer.setGrid(pageColumns, rows);

	        appPage = findViewById(R.id.app_page);
	        slidableLayer = findViewById(R.id.slidable_layer);
	        searchPage = (SearchPage) findViewById(R.id.search_page);
	        staticLayer = findViewById(R.id.static_layer);
	        pageLayer = findViewById(R.id.page_layer);

	        backgroundImage = (ImageView) this.findViewById(R.id.backgroud);

	        // On the first launch the bundled default background becomes the system wallpaper, at
	        // the size DisplayUtils suggests. A failed write is only logged.
	        if (PreferenceUtils.isFirstLaunch(getContext())) {
	            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
	            Bitmap defaultBg = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_bg)).getBitmap();

	            try {
	                wallpaperManager.suggestDesiredDimensions(DisplayUtils.getWallpaperWidth(), DisplayUtils.getWallpaperHeight());
	                wallpaperManager.setBitmap(defaultBg);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }

	        }

	        // initScroller runs last because it needs searchPage, appPage and slidableLayer to be
	        // set already.
	        initScroller();
	    }

	    @Override
	    public void lockTouch(DesktopItem selectedItem) {
	        selectedItem.setHighlighted(false);
	        this.selectedItem = null;
	        dragItem = null;
	        touchLocked = true;
	    }

	    @Override
	    public void computeScroll() {
	        // 判断scroller是否执行完毕:
	        if (!scroller.isFinished()) {
	            // 刷新界面
	            if (scroller.computeScrollOffset()) {
	                /** 当前所在的屏幕视图位置 */
	                int scrollX = scrollStartX + scroller.getCurrX();
	                slidableLayer.scrollTo(scrollX, slidableLayer.getScrollY());
	                updateBlurAlpha();
	                invalidate();
	            }
	        } else {
	            if (isScrolling) {
	                isScrolling = false;
	                updateBlurAlpha();
	                invalidate();
	                if (isAwayFromAppPage()) {
	                    if (!isSearchShown) {
	                        searchPage.onShow();
	                        isSearchShown = true;
	                    }
	                } else {
	                    if (isSearchShown) {
	                    	searchPage.onHide();
	                        isSearchShown = false;
	                    }
	                }
	            }
	        }
	    }
	    
	    /**
	     * Unlocks touch, refreshes the pages, restarts the idle timer and reloads the wallpaper.
	     */
	    public void onResume() {
	        touchLocked = false;
	        if (pageContainer != null) {
	            pageContainer.resume();
	        }
	        if (bottomBar != null) {
	            bottomBar.invalidate();
	        }
	        if (inFolderMode) {
	            folderLayer.pageContainer.resume();
	        }
	        hasDataChanged = false;
	        resetIdleTimer();

	        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
	        // A non-null WallpaperInfo means a live wallpaper. The static background and its blur
	        // are then hidden rather than drawn.
	        if (wallpaperManager.getWallpaperInfo() != null) {
	            // 动态壁纸
	            backgroundImage.setVisibility(View.INVISIBLE);
	            wallpaperDrawable = null;
	            hasLiveWallpaper = true;
	        } else {
	            hasLiveWallpaper = false;
	            if (backgroundImage.getVisibility() == View.INVISIBLE) {
	                backgroundImage.setVisibility(View.VISIBLE);
	            }

	            Drawable wallpaper = wallpaperManager.getDrawable();
	            if (wallpaper == null) {
	                // The system wallpaper can't be read: show the default one set on first launch.
	                wallpaper = wallpaperDrawable != null ? wallpaperDrawable : getResources().getDrawable(R.drawable.default_bg);
	            }
	            // Re-blurs only when the drawable object differs from the last one applied. The
	            // cast expects a bitmap-backed wallpaper.
	            if (wallpaper != wallpaperDrawable) {
	                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

	    			backgroundImage.setImageDrawable(wallpaper);

	    			Drawable dw = BlurHelper.blur(((BitmapDrawable) wallpaper).getBitmap(), getContext());

	    			blurWallpaperLayer.setBackgroundDrawable(dw);

	                wallpaperDrawable = wallpaper;

	                Log.i("workspace", "redraw Bg!!!");

	                searchPage.onWallpaperChanged();
	            }
	        }

	    }

	    @Override
	    public void endDrag(DesktopItem dragItem) {
	        hasDataChanged = true;
	    }

	    @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {

	        int action = ev.getAction();
	        float x = ev.getX();
	        float y = ev.getY();
	        if (touchLocked) {
	            return true;
	        }
	        // While the pull-down search overlay is shown, the workspace leaves every touch to its children.
	        if (searchDragView.getVisibility() == View.VISIBLE) {
	            return super.dispatchTouchEvent(ev);
	        }
	        switch (action & MotionEvent.ACTION_MASK) {
	        // Each DOWN clears the previous gesture's selection, drag and direction before
	        // anything else.
	        case MotionEvent.ACTION_DOWN:
	            selectedItem = null;
	            dragItem = null;
	            scrollDirection = 0;
	            // During an animation or a page fling, DOWN stops here, so downX, downY and
	            // hasMoved keep their old values.
	            if (isAnimating || (inFolderMode ? folderLayer.isScrolling() : pageContainer.isScrolling())) {
	                break;
	            }
	            downX = ev.getX();
	            downY = ev.getY();
	            hasMoved = false;
	            isPageScrolling = false;
	            if (dragLayer.isAnimating()) {
	                break;
	            }
	            // Icons can only be hit while the app page is fully shown.
	            if (!isAwayFromAppPage()) {
	                // 文件夹
	                if (inFolderMode) {
	                    selectedItem = folderLayer.findItemAt((int) downX, (int) downY, 0, 0);
	                } else {
	                    // y坐标判断
	                    if (downY < bottomBar.getTop()) {
	                        // The status bar height is added to the y offset because the layers
	                        // sit that far down the screen.
	                        selectedItem = pageContainer.findItemAt((int) downX, (int) downY, 0, statusBarHeight + 0);
	                    } else {
	                        selectedItem = bottomBar.findItemAt((int) downX, (int) downY, bottomBar.getLeft(), bottomBar.getTop() + 
	                                statusBarHeight); 
	                    }
	                }
	            }
	            if (selectedItem != null) {
	                selectedItem.setHighlighted(true);
	            }
	            // In edit mode, or away from the app page, a hit starts dragging at once.
	            // Otherwise MSG_LONG_PRESS fires after 1000 ms unless UP or a swipe cancels it.
	            if (isEditMode || isAwayFromAppPage()) {
	                if (selectedItem != null) {
	                    startDrag();
	                }
	                lastTouchX = ev.getX();
	                lastTouchY = ev.getY();
	            } else {
	                // 判断长按响应
	                workspaceHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, 1000);
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	            if (selectedItem != null) {
	                selectedItem.setHighlighted(false);
	            }
	            // A page swipe ends by snapping the layer by the last move direction (see
	            // snapAfterSwipe); no drop or tap handling runs.
	            if (isPageScrolling) {
	                snapAfterSwipe();
	                selectedItem = null;
	                dragItem = null;
	                break;
	            } 
	            // A release before 1000 ms cancels the pending long press.
	            workspaceHandler.removeMessages(MSG_LONG_PRESS);
	            // If an animation is running, a drag in progress is parked in a gap and nothing
	            // else runs.
	            if (isAnimating) {
	                if (isDraggingItem) {
	                    resetDragTarget();
	                }
	                break;
	            }
	            if (isFolderDropPending && hoverItem != null) {
	                // Dropping onto a folder adds the app, re-renders the folder icon and relays
	                // out the dock or page that holds it.
	                if (hoverItem.isWidget()) {
	                    // 添加到文件夹
	                    FolderInfo folderInfo = hoverItem.getWidgetInfo();
	                    folderInfo.addItem(dragItem.getItemInfo());
	                    folderInfo.icon = folderInfo.renderIcon(getContext());
	                    hoverItem.recycleFrames();
	                    hoverItem.setIcon(folderInfo.icon);
	                    // 取消悬浮状态
	                    hoverItem.setLocked(false);
	                    // 重绘
	                    if (hoverItem.getWidgetInfo().page == -2) {
	                        bottomBar.layoutItems(false);
	                        bottomBar.clearVacant(true);
	                    } else {
	                        AppPage currentPage = getActivePage();
	                        currentPage.layoutItems(false);
	                        currentPage.clearVacant(true);
	                    }
	                } else {
	                    // Dropping onto an app creates a folder from a copy of that app's info
	                    // plus the dragged app. The folder is inserted at the app's position
	                    // before the app is removed.
	                    DesktopItem originItem = hoverItem;
	                    int pos = originItem.getState();
	                    // 创建文件夹
	                    FolderInfo folderInfo = new FolderInfo();
	                    folderInfo.title = getResources().getString(R.string.default_folder_name);
	                    folderInfo.addItem(new ItemInfo(originItem.getItemInfo()));
	                    folderInfo.addItem(dragItem.getItemInfo());
	                    folderInfo.icon = folderInfo.renderIcon(getContext());
	                    DesktopItem folderItem = new DesktopItem(getContext(), folderInfo);
	                    if (originItem.getItemInfo().page == -2) {
	                        bottomBar.insertItem(folderItem, pos);
	                        bottomBar.removeItem(originItem);
	                        bottomBar.layoutItems(false);
	                        bottomBar.clearVacant(true);
	                    } else {
	                        AppPage currentPage = getActivePage();
	                        currentPage.insertItem(folderItem, pos);
	                        currentPage.removeItem(originItem);
	                        currentPage.layoutItems(false);
	                        currentPage.clearVacant(true);
	                    }
	                }
	                hoverItem = null;
	                // With a null argument onDrop only clears gaps and drag state and pushes
	                // pendingDropItem to later pages.
	                onDrop(null);
	                break;
	            }
	            // 点击文件夹以外的区域则关闭文件夹
	            if (inFolderMode && !hasMoved && dragItem == null && folderLayer.isOutsideFolder((int) x, (int) y)) {
	                closeFolder();
	                break;
	            }
	            // An edit-mode drag ends here. A stationary tap on a folder in edit mode opens it.
	            if (isEditMode && isDraggingItem && !dragLayer.isAnimating()) {
	                // 放下图标到对应的位置
	                if (isDraggingItem && dragItem != null) {
	                    finishDragPlacement();
	                    workspaceHandler.removeMessages(MSG_FOLDER_HOVER);
	                    // 取消悬浮
	                    if (hoverItem != null) {
	                        hoverItem.setLocked(false);
	                    }
	                    if (dragItem != null) {
	                        dragItem.setFocused(false);
	                    }
	                }
	                // 编辑模式下，点击文件夹则打开
	                if (selectedItem != null && selectedItem.isWidget() && !hasMoved) {
	                    openFolder(selectedItem);
	                }
	                selectedItem = null;
	                dragItem = null;
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	            // deltaX and deltaY measure from DOWN and drive slop and swipe decisions.
	            // distanceX and distanceY below measure from the previous event and drive actual
	            // movement.
	            int deltaX = (int) (ev.getX() - downX);
	            int deltaY = (int) (ev.getY() - downY);
	            updateDirection(ev.getX(), ev.getY());
	            // 移动距离超过TouchSlop才算移动
	            if (!hasMoved) {
	                if (Math.abs(deltaX) > DisplayUtils.getTouchSlop() || Math.abs(deltaY) > DisplayUtils.getTouchSlop()) {
	                    Log.e(TAG, "dispatchTouchEvent  ACTION_MOVE  mHaveMove=true");
	                    hasMoved = true;
	                }
	            }
	            // 判断上下滑动和左右滑动
	            boolean wasPageScrolling = isPageScrolling;
	            updatePageScrolling(deltaX, deltaY);
	            // The cancel is sent only on the event where swiping begins, so children see it
	            // once per gesture.
	            if (isPageScrolling && !wasPageScrolling) {
	                // The children see no more of this gesture: end it for them.
	                MotionEvent cancel = MotionEvent.obtain(ev);
	                cancel.setAction(MotionEvent.ACTION_CANCEL);
	                super.dispatchTouchEvent(cancel);
	                cancel.recycle();
	            }
	            int distanceX = (int) (ev.getX() - lastTouchX);
	            int distanceY = (int) (ev.getY() - lastTouchY);
	            if (isPageScrolling) {
	                // 左右滑动
	                scrollHorizontal(distanceX);
	            } else if (isEditMode) {
	                if (isDraggingItem && !dragLayer.isAnimating() && dragItem != null) {
	                    dragLayer.moveBy(distanceX, distanceY);
	                    // Drop targets are re-evaluated only while the finger is nearly still.
	                    // Example: a step of (1, 0) runs handleDragMove, but a step of (3, 0) does
	                    // not.
	                    if (!isAnimating && Math.abs(distanceX) <= 1 && Math.abs(distanceY) <= 1) {
	                        handleDragMove();
	                    }
	                }
	            }
	            break;
	        }
	        // Children get the event outside edit mode, or in edit mode with no drag or drop
	        // animation, when not swiping. They also get it for a vertical gesture on the fully
	        // shown search page.
	        if (((!isEditMode || (!isDraggingItem && !dragLayer.isAnimating())) && !isPageScrolling)
	                || (scrollDirection == 2 && isInSearchPage())) {
	            super.dispatchTouchEvent(ev);
	        }
	        // Updated after every event, including DOWN, so the next MOVE's distance is per event.
	        lastTouchX = ev.getX();
	        lastTouchY = ev.getY();
	        return true;
	    }
	    
	    /**
	     * Leaves edit mode only when no drag has ended since the last resume, and always stops the
	     * idle timer and the search page.
	     */
	    public void onStop() {
	        if (isEditMode && !hasDataChanged) {
	            exitEditMode();
	        }
	        cancelIdleTimer();
	        searchPage.onStop();

	    }

	    public void hideSearchPage() {
	        searchPage.hide();
	    }

	    /**
	     * Passing the current page count to getOrCreatePage appends exactly one page.
	     */
	    public void addEmptyPage() {
	        int pageCount = pageContainer.getTotalPages();
	        getOrCreatePage(pageCount);
	    }

	    /**
	     * Redraws pages and dock, saves in the background, and asks the weather widget to update
	     * only when it has no weather yet.
	     */
	    public void refreshAll() {
	        pageContainer.refresh();
	        pageContainer.invalidate();
	        bottomBar.refresh();
	        bottomBar.setChangingActivityState(false);
	        bottomBar.invalidate();

	        saveItemsAsync();

	        if(weatherItem != null && !weatherItem.hasWeather()){
	            weatherItem.updateWeather();
	        }
	    }

	    /**
	     * Applies the current grid settings and container heights without reloading items.
	     */
	    public void relayout() {
	        // The grid follows the display settings, read again at each relayout.
	        pageContainer.setGrid(DisplayUtils.getColumns(), DisplayUtils.getRows());
	        bottomBar.setGrid(1, DisplayUtils.getDockColumns());
	        updateLayoutSizes();
	    }
	    
	    /**
	     * Empties the pages and the dock, before the launcher places the reloaded items again.
	     */
	    public void clearItems() {
	        pageContainer.removeAllViews();
	        for (DesktopItem item : bottomBar.getItemList()) {
	            bottomBar.removeItem(item);
	        }
	        messageItem = null;
	        phoneCallItem = null;
	    }

	    /**
	     * Reloads pages, including an open folder's, then saves asynchronously. postInvalidate
	     * queues the redraw through the view's message queue.
	     */
	    public void reloadAll() {
	        if (inFolderMode) {
	            folderLayer.pageContainer.reload();
	        }
	        pageContainer.reload();
	        bottomBar.refresh();
	        bottomBar.setChangingActivityState(false);
	        bottomBar.invalidate();
	        postInvalidate();

	        saveItemsAsync();
	    }
	    
	    /**
	     * Expects selectedItem to be non-null. A dock item (order -2) gets the dock's offsets; any
	     * other item gets those of the page container for the current mode. The resulting drag
	     * copy is shown on dragLayer and edge page changes are allowed again.
	     */
	    public void startDrag() {
	        AppPage currentPage = getActivePage();
	        // 加上所在容器的偏移量
	        int offsetX = 0;
	        int offsetY = 0;
	        if (selectedItem.getOrder() == -2) {
	            offsetX = bottomBar.getLeft();
	            offsetY = bottomBar.getTop();
	            dragItem = bottomBar.createDragItem(selectedItem, offsetX, offsetY);
	        } else {
	            PageContainer source = inFolderMode ? folderLayer.pageContainer : pageContainer;
	            offsetX = source.getLeft();
	            offsetY = source.getTop();
	            dragItem = currentPage.createDragItem(selectedItem, offsetX, offsetY);
	        }
	        dragLayer.setDragItem(dragItem);
	        dragLayer.setVisibility(View.VISIBLE);
	        isDraggingItem = true;
	        canCheckPageChange = true;
	    }

	    /**
	     * Does nothing outside edit mode. Otherwise the handler receives MSG_CLEAR_STATE to
	     * restore the normal state.
	     */
	    public void exitEditMode() {
	        if (isEditMode) {
	            isEditMode = false;
	            workspaceHandler.sendEmptyMessage(MSG_CLEAR_STATE);
	        }
	    }
	    
	    /**
	     * Does nothing if already editing. Otherwise pages, dock and folder start shaking, and the
	     * first MSG_SHAKE follows SHAKE_INTERVAL ms later.
	     */
	    public void enterEditMode() {
	        if (!isEditMode) {
	            isEditMode = true;
	            pageContainer.setShakingMode(true);
	            bottomBar.setShakingMode(true);
	            folderLayer.setShakingMode(true);
	            workspaceHandler.sendEmptyMessageDelayed(MSG_SHAKE, SHAKE_INTERVAL);
	        }
	    }

	    /**
	     * Back closes things in a fixed priority: 3D-touch menu, search overlay, edit mode, open
	     * folder. After that it slides back to the app page, or, when already there, scrolls to
	     * page 0.
	     */
	    public void onBackPressed() {
	        if (touch3DLayer.getVisibility() == View.VISIBLE) {
	            touch3DLayer.hideMenu();
	        } else if (searchDragView.getVisibility() == View.VISIBLE) {
	            // 收起
	            searchDragView.collapse();
	        } else if (isEditMode) {
	            exitEditMode();
	        } else if (inFolderMode) {
	            closeFolder();
	        } else {
	            if (isAwayFromAppPage()) {
	                scrollToAppPage();
	            } else {
	                // 返回到App页面
	                pageContainer.scrollToPage(0, true);
	            }
	        }
	    }

	    /**
	     * Removing before posting keeps at most one pending MSG_IDLE_RESET, so it fires 5000 ms
	     * after the most recent call.
	     */
	    public void resetIdleTimer() {
	        workspaceHandler.removeMessages(MSG_IDLE_RESET);
	        workspaceHandler.sendEmptyMessageDelayed(MSG_IDLE_RESET, IDLE_DELAY);
	    }

	    @Override
	    protected void onFinishInflate() {
	        super.onFinishInflate();
	        initViews();
	    }
	    
	    public void cancelIdleTimer() {
	        workspaceHandler.removeMessages(MSG_IDLE_RESET);
	    }
	    
	    /**
	     * 清除所有应用及Widget上的未读标记
	     */
	    public void clearBadges() {
	        // SMS and PHONE items are skipped; their counts are set through setMessageCount and
	        // setPhoneCallCount.
	        ArrayList<DesktopItem> dockShortcuts = new ArrayList<DesktopItem>();
	        dockShortcuts.addAll(pageContainer.getItemList());
	        dockShortcuts.addAll(bottomBar.getItemList());
	        for (int i = 0; i < dockShortcuts.size(); i++) {
	            DesktopItem dockItem = dockShortcuts.get(i);
	            // Folders are cleared whatever apps they hold.
	            if (dockItem.isWidget()) {
	                int dockCode = dockItem.getBadgeCount();
	                if (dockCode != 0) {
	                    dockItem.setBadgeCount(0);
	                    dockItem.invalidateBounds();
	                }
	            } else {
	                if (dockItem.itemInfo.type == ItemInfo.TYPE_SMS || dockItem.itemInfo.type == ItemInfo.TYPE_PHONE) {
	                    continue;
	                } else if (dockItem.itemInfo.packageName.equals("com.tencent.mobileqq")) {
	                    
	                }
	                int dockCode = dockItem.getBadgeCount();
	                if (dockCode != 0) {
	                    dockItem.setBadgeCount(0);
	                    dockItem.invalidateBounds();
	                }
	            }
	        }
	        // 文件夹
	        if (inFolderMode) {
	            ArrayList<DesktopItem> folderItems = folderLayer.pageContainer.getItemList();
	            for (int i = 0; i < folderItems.size(); i++) {
	                DesktopItem item = folderItems.get(i);
	                if (item.itemInfo.type == ItemInfo.TYPE_SMS || item.itemInfo.type == ItemInfo.TYPE_PHONE) {
	                    continue;
	                }
	                int code = item.getBadgeCount();
	                if (code != 0) {
	                    item.setBadgeCount(0);
	                    item.invalidateBounds();
	                }
	            }
	        }
	    }
	    
	    /**
	     * Forwards a tap at (0, 0) to the weather widget, if one was added.
	     */
	    public void showWidgetPage() {
	        if (weatherItem != null) {
	            weatherItem.onTap(0, 0);
	        }
	    }
	    
	    public void hideWidgetPage() {
	        if (weatherItem != null) {
	            weatherItem.updateWeather();
	        }
	    }
	    
	    @Override
	    public void setAdItem(MarketIconItem adView) {
	        adProvider = adView;
	        adProvider.checkUpdate(getContext());
	    }
	    
	    /**
	     * Does nothing if no SMS item was added. Otherwise the badge is set and its page is
	     * redrawn through postInvalidate.
	     */
	    public void setMessageCount(int count) {
	        if (messageItem != null) {
	            messageItem.setBadgeCount(count);
	            AppPage parent = messageItem.getParentView();
	            if (parent != null) {
	                parent.postInvalidate();
	            }
	        }
	    }
	    
	    /**
	     * Does nothing if no PHONE item was added. Otherwise the badge is set and its page is
	     * redrawn through postInvalidate.
	     */
	    public void setPhoneCallCount(int count) {
	        if (phoneCallItem != null) {
	            phoneCallItem.setBadgeCount(count);
	            AppPage parent = phoneCallItem.getParentView();
	            if (parent != null) {
	                parent.postInvalidate();
	            }
	        }
	    }
	    
	    @Override
	    public void setSelectedItem(DesktopItem selector) {
	        this.selectedItem = selector;
	    }
	    
	    /**
	     * Moves the page, drag, 3D-touch and folder layers below the status bar, and keeps the
	     * height for DOWN hit tests.
	     */
	    public void setStatusBarHeight(int statusBarHeight) {
	        ((FrameLayout.LayoutParams) pageLayer.getLayoutParams()).topMargin = statusBarHeight;
	        ((FrameLayout.LayoutParams) dragLayer.getLayoutParams()).topMargin = statusBarHeight;
	        ((FrameLayout.LayoutParams) touch3DLayer.getLayoutParams()).topMargin = statusBarHeight;
	        ((FrameLayout.LayoutParams) folderLayer.getLayoutParams()).topMargin = statusBarHeight;
	        folderLayer.setTopOffset(statusBarHeight);
	        this.statusBarHeight = statusBarHeight;
	    }
	    
	    
	    /**
	     * 图标上更新未读数
	     */
	    public void updateBadgeCounts() {
	        if (badgeItem != null) {
	            int count = 0;
	            if (AdLoader.initialized) {
	                count = 1;
	            }
	            
	            if(PreferenceUtils.getBoolean(getContext(), DisplaySettingsActivity.TEXT_COLOR_NEW_FEATURE_KEY, true)){
	            	count++;
	            }
	            if(PreferenceUtils.getBoolean(getContext(), DisplaySettingsActivity.EFFECT_NEW_FEATURE_KEY, true)){
	            	count++;
	            }
	            badgeItem.setBadgeCount(count);
	        }
	    }
	    
}
