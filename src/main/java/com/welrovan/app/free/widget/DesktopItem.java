/*
 * Models one launcher desktop entry and draws it onto a caller's canvas. An entry is either an app
 * shortcut built from ItemInfo or a folder-style widget built from FolderInfo. The draw modes are
 * a native-size icon with an optional label, an enlarged translucent icon, a pressed halo, a
 * window-offset copy for drag layers, and a wobble built from cached rotated frames. Every draw
 * mode except drawInParent stores the rectangle it was given and recomputes hitRect. onTap then
 * uses hitRect to launch the app, trigger the delete corner or open the folder. A draw must run
 * before getTruncatedLabel or renderRotatedFrame, since both read bounds.
 */
package com.welrovan.app.free.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.welrovan.app.free.DisplaySettingsActivity;
import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.R;
import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;

public class DesktopItem {

	protected static String TAG = DesktopItem.class.getSimpleName();
	
	/**
	 * Constructors only ever assign TYPE_APP or TYPE_WIDGET; the copy constructor keeps whichever
	 * type its source had.
	 */
	protected static int TYPE_APP = 1;
	protected static int TYPE_WIDGET = 2;
	protected static int TYPE_FOLDER = 3;
	protected static int TYPE_OTHER = 4;
	
	/**
	 * Last rectangle handed to a draw method or setBounds, held by reference, so a caller that
	 * later mutates that Rect moves this item too; null until the first such call.
	 */
	protected Rect bounds;
	protected String title;
	/**
	 * Cached result of getTruncatedLabel; only setTitle clears it, so a later change of bounds or
	 * text size does not re-truncate the label.
	 */
	protected String truncatedLabel;
	protected Bitmap icon;
	protected int type;
	protected int textSize = 27;
	/**
	 * Loaded once by the first initResources call and shared by every instance.
	 */
	protected static Bitmap shadowBitmap;    
	/**
	 * One slot per rotations entry, filled lazily by renderRotatedFrame; the copy constructor
	 * shares this same array, so recycling either item empties both.
	 */
	protected Bitmap[] frameCache;
	protected Bitmap cachedBitmap;
	/**
	 * -1 means no wobble is running; drawIcon resets it so the next drawAnimated starts at a
	 * random frame.
	 */
	protected int animFrame = -1;
	/**
	 * Tilt in degrees for each wobble frame, index 0 leaning +2 through index 4 leaning -2.
	 */
	protected float[] rotations = new float[]{2, 1, 0, -1, -2};	
	protected Context context;
	protected com.welrovan.app.free.data.ItemInfo itemInfo;
	protected com.welrovan.app.free.data.FolderInfo widgetInfo;
	/**
	 * Size of the appicon_mask drawable, read once by computeBounds; zero means not loaded yet.
	 */
	static int maskWidth, maskHeight;
	/**
	 * Step of +1 or -1 added to animFrame on each drawAnimated call, flipped at either end of
	 * rotations.
	 */
	private int animDirection = 1;
	/**
	 * Icon area from the latest draw in the caller's canvas coordinates; onTap, isInDeleteButton
	 * and drawPressed read it.
	 */
	protected Rect hitRect;
	protected boolean locked;
	protected static Bitmap deleteBitmap;
	protected static int deleteButtonWidth, deleteButtonHeight;	
	/**
	 * For app items this starts from the ClickCounter total for the package; folder items start at
	 * 0.
	 */
	protected int badgeCount;
	protected boolean focused;
	protected boolean highlighted;
	protected boolean pressed;
	protected AppPage parentView;
	protected WidgetCallback callback;
	/**
	 * Animation resource ids for overridePendingTransition; they are applied only when both are
	 * nonzero.
	 */
	protected int enterAnim, exitAnim;
	// rotation pivot for the cached wobble frames, chosen once at random
	int pivotX, pivotY;
	

	public DesktopItem(Context context, com.welrovan.app.free.data.ItemInfo info) {
		this.context = context;
		// context must be assigned first because initResources reads this.context, not its
		// argument.
		initResources(context);		
		itemInfo = info;
		title = info.title;
		icon = info.icon;
		type = TYPE_APP;
		// Seeds the red corner badge from the stored launch-counter total for this package.
		badgeCount = com.welrovan.app.free.data.ClickCounter.getInstance().getTotal(itemInfo.packageName);
		// Only the first instance constructed loads the shared delete bitmap and its corner size.
		if (deleteBitmap == null) {
			deleteBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.delete)).getBitmap();
			deleteButtonWidth = DisplayUtils.getCornerIconSize();
			deleteButtonHeight = DisplayUtils.getCornerIconSize();
		}
		hitRect = new Rect();
	}
	
	public DesktopItem(Context context, com.welrovan.app.free.data.FolderInfo info) {
		this.context = context;
		initResources(context);
		// itemInfo stays null for folder items, so later code reaches itemInfo only after checking
		// the type.
		widgetInfo = info;
		title = info.title;
		icon = info.icon;
		type = TYPE_WIDGET;
		if (deleteBitmap == null) {
			deleteBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.delete)).getBitmap();
			deleteButtonWidth = DisplayUtils.getCornerIconSize();
			deleteButtonHeight = DisplayUtils.getCornerIconSize();
		}
		hitRect = new Rect();
	}

	public DesktopItem(DesktopItem source) {
		context = source.context;
		initResources(context);
		// The source must be an app item, because title and icon are read from its itemInfo rather
		// than copied from its fields. A title set on the source with setTitle is therefore not
		// carried over.
		itemInfo = source.itemInfo;		
		title = itemInfo.title;
		icon = itemInfo.icon;
		type = source.type;
		badgeCount = source.badgeCount;
		if (deleteBitmap == null) {
			deleteBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.delete)).getBitmap();
			deleteButtonWidth = DisplayUtils.getCornerIconSize();
			deleteButtonHeight = DisplayUtils.getCornerIconSize();
		}
		hitRect = new Rect();
		// Shared, not copied: frames the source already built, with its pivot, are reused here.
		frameCache = source.frameCache;
	}

	/**
	 * Returns a mask-sized icon rectangle, centred horizontally, with the icon-plus-text block
	 * centred vertically. Text height comes from a default Paint, not textSize. Example: bounds
	 * (0,0,200,200), mask 100x100, th 15: icony = (200-100-15)/2 = 42, iconx = 100-50 = 50, result
	 * (50,42,150,142).
	 */
	public static Rect computeBounds(Context context, Rect bounds) {
		Rect result = new Rect();
		// Lazily loads the mask size into the statics, shared by all instances.
		if (maskWidth == 0 || maskHeight == 0) {
			Resources resources = context.getResources();
			BitmapDrawable bitmapDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.appicon_mask);
			Bitmap maskBitmap = bitmapDrawable.getBitmap();
			maskWidth = maskBitmap.getWidth();
			maskHeight = maskBitmap.getHeight();
		}
		Paint paint = new Paint();
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
		int iw = maskWidth;
		int ih = maskHeight;
		int th = (int) textHeight;
		int textx = bounds.left + bounds.width() / 2;
		int texty = bounds.top + (bounds.height() - ih - th) / 2 + ih + th / 2 + 20;
		int iconx = bounds.left + bounds.width() / 2 - iw / 2;
		int icony = bounds.top + (bounds.height() - ih - th) / 2;
		result.left = iconx;
		result.top = icony;
		result.right = result.left + iw;
		result.bottom = result.top + ih;
		return result;
	}
	
	/**
	 * The delete square is one corner icon in size, centred on hitRect's left edge and starting a
	 * third of its height above the top. Example: hitRect at (50,42) with size 30 gives deletex 35
	 * and deletey 32, so x 36..64 and y 33..61 hit, because the comparisons are strict.
	 */
	private boolean isInDeleteButton(int x, int y) {
		int deletex = (hitRect.left) - deleteButtonWidth / 2;
		int deletey = (hitRect .top) - deleteButtonHeight / 3;
		if (x > deletex
				&& x < deletex + deleteButtonWidth
				&& y > deletey
				&& y < deletey + deleteButtonHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * frame must be between 0 and rotations.length-1, and this.bounds must already be set by a
	 * draw. A cached frame keeps the icon, label and badge it was built with until recycleFrames runs.
	 */
	protected Bitmap renderRotatedFrame(int frame) {
		if (frameCache == null) {
			// Allocated on the first frame request and reused for every later frame.
			frameCache = new Bitmap[rotations.length];
		}
		if (frameCache[frame] == null) {
			final float degrees = rotations[frame];
			
			// The frame is one corner icon larger in each dimension so the tilted corners and the
			// delete and badge marks have room. Example: bounds 200x200 with corner size 30 gives
			// a 230x230 bitmap whose origin is 0,0.
			Rect bounds = new Rect(0, 0, this.bounds.width() + DisplayUtils.getCornerIconSize(), this.bounds.height() + DisplayUtils.getCornerIconSize());
			Bitmap tempBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(tempBitmap);

			// Clears to transparent so only the drawn parts cover the page when the frame is
			// composited.
			tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			int flags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
			tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, flags));

			int rotateXPos, rotateYPos;
			// The pivot is picked once and then kept for every frame. It lands between a quarter
			// and three quarters of each side; a 230 width gives 57 plus a random 0..114. It is
			// never 0,0 afterwards, so the check does not repeat.
			if (pivotX == 0 && pivotY == 0) {
				int xVariance = (int) ((bounds.width() * Math.random()) / 2);
				int yVariance = (int) ((bounds.height() * Math.random()) / 2);
				rotateXPos = (bounds.width() / 2) / 2 + xVariance;
				rotateYPos = (bounds.height() / 2) / 2 + yVariance;
				pivotX = rotateXPos;
				pivotY = rotateYPos;
			}
			// The whole canvas is rotated, so the icon, label, delete mark and badge all tilt
			// together about the pivot.
			tempCanvas.rotate(degrees, pivotX, pivotY);
			
			int size = textSize;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(size);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
			paint.setColor(0xffffffff);

			int iw = icon.getWidth();
			int ih = icon.getHeight();
			int th = (int) textHeight;
			int textx = bounds.width() / 2;
			// Same layout as drawIcon, but measured from the frame bitmap's own origin; the label
			// baseline sits 20 px below the centre of the text band.
			int texty = (bounds.height() - ih - th) / 2 + ih + th / 2 + 20;
			int iconx = bounds.width() / 2 - iw / 2;
			int icony = (bounds.height() - ih - th) / 2;
			int deleteWidth = DisplayUtils.getCornerIconSize();
			int deleteHeight = DisplayUtils.getCornerIconSize();
			int deletex = iconx - deleteWidth / 2;
			int deletey = icony - deleteHeight / 3;

			Matrix matrix = new Matrix();
			matrix.setRotate(degrees, iw / 2, ih / 2);
			matrix.postTranslate(iconx, icony);
			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setFilterBitmap(true);
			tempCanvas.drawBitmap(icon, new Rect(0, 0, iw, ih), new Rect(iconx,
					icony, iconx + iw, icony + ih), paint2);
			// Truncation measures against this.bounds, not the enlarged frame, and may return a
			// label cached by another draw mode.
			String label = getTruncatedLabel(paint);
			applyTextColor(paint);
			tempCanvas.drawText(label, textx, texty, paint);
			// Short-circuit order matters: widget items have a null itemInfo and stop at the type
			// test. Items with systemFlag 1 never get a delete mark.
			if (type != TYPE_WIDGET && itemInfo.systemFlag != 1) {
				tempCanvas.drawBitmap(deleteBitmap, new Rect(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight()), new Rect(deletex, deletey, deletex + deleteWidth, deletey + deleteHeight), null);
			}			
			// The badge is a red circle straddling the icon's top-right corner, shifted left by
			// half its width and up by a third of its height. The count is lowered by a third of
			// its text height to sit near the circle's centre.
			if (badgeCount > 0) {
				int bw = DisplayUtils.getCornerIconSize();
				int bh = DisplayUtils.getCornerIconSize();
				int bx = iconx + iw - bw / 2;
				int by = icony - bh / 3; 
				Paint bgPaint = new Paint();
				bgPaint.setColor(0xFFFF0000);
				bgPaint.setStyle(Paint.Style.FILL);
				tempCanvas.drawCircle(bx + bw / 2, by + bh / 2, bw / 2, bgPaint);
				
				Paint bp = new Paint();
				bp.setTextSize(12);
				bp.setAntiAlias(true);
				bp.setTextAlign(Paint.Align.CENTER);
				bp.setColor(0xFFffffff);
				bp.setStyle(Paint.Style.STROKE);
				fm = bp.getFontMetrics();
				textHeight = (float) Math.ceil(fm.descent - fm.ascent);
				paint.setColor(0xffffffff);		
				tempCanvas.drawText("" + badgeCount, bx + bw / 2, by + bh / 2 + textHeight / 3, bp);			
			}			
			// Stored frames freeze their icon, label, badge and delete mark until recycleFrames
			// empties the slots.
			frameCache[frame] = tempBitmap;
		}
		return frameCache[frame];
	}

	/**
	 * Takes a proportional prefix, minus one character, plus "..." when the title is wider than
	 * this.bounds. Example: a 20-character title measuring 300 px in a 200 px box gives 20*200/300
	 * = 13, so substring(0,12) plus "..." makes 15 characters. The first paint passed decides the
	 * cached result.
	 */
	public String getTruncatedLabel(Paint paint) {
		if (truncatedLabel != null) {
			return truncatedLabel;
		}
		String label = title;
		
		Rect bounds = new Rect();
		paint.getTextBounds(label, 0,
				label.length(), bounds);
		if (this.bounds.width() < bounds.width()) {
			int truncatedSize = label.length() * this.bounds.width() / bounds.width();
			// When the ratio rounds down to 0, the full title is returned uncached and is measured
			// again on the next call.
			if (truncatedSize != 0) {
				label = label.substring(0, truncatedSize - 1);							
				label = label + "...";	
				truncatedLabel = label;
			}
		} else {
			truncatedLabel = label;
		}
		return label;
	}

	public void onTap(int x, int y) {
		// Folder items open through the callback regardless of the tap position.
		if (type == TYPE_WIDGET) {
			if (callback != null && widgetInfo != null) {
				callback.setSelectedItem(this);
				callback.openFolder(this);
			}
		} else if (callback.isEditing() && type == TYPE_APP) {
			if(isInDeleteButton(x, y)) {
				// ACTION_DELETE with a package: URI asks the system to uninstall that package; the
				// drag ends right after the request.
				Uri packageURI = Uri.parse("package:" + itemInfo.packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				context.startActivity(uninstallIntent);
				callback.endDrag(this);
			}
		} else {
			if (itemInfo != null && hitRect.contains(x, y)) {
				// Starts the exact stored component in a new task; the tap counts only inside
				// hitRect.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(itemInfo.packageName,
						itemInfo.activityName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The launch is recorded before startActivity, so it is recorded even when the
				// start then fails.
				AppDataManager.getInstance().recordLaunch(itemInfo);
				
				if (intent != null) {
					try {
						context.startActivity(intent);
						// The cast requires context to be an Activity whenever both animations are
						// set; otherwise the exception lands in the catch below.
						if (enterAnim != 0 && exitAnim != 0) {
							((Activity) context).overridePendingTransition(enterAnim, exitAnim);
						}
						clearBadge();
						callback.lockTouch(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	

	/**
	 * Text size is refreshed on every construction, while the shadow bitmap loads once; it reads
	 * this.context, so context must already be set.
	 */
	public void initResources(Context context) {
		textSize = DisplayUtils.getTextSize();
		if (shadowBitmap == null) {
			Resources resources = this.context.getResources();
			BitmapDrawable bitmapDrawable = (BitmapDrawable) resources
					.getDrawable(R.drawable.wallpaper_icon_shadow);
			shadowBitmap = bitmapDrawable.getBitmap();
		}
	}

	/**
	 * Cached wobble frames keep showing the old icon until recycleFrames runs.
	 */
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	/**
	 * Draws the icon and corner sizes enlarged by 1.1 with alpha 180, plus the label and the
	 * delete and badge marks. hitRect takes the enlarged size; for example, a 100 px icon becomes
	 * a 110 px hit area.
	 */
	public void drawNormal(Canvas canvas, Rect bounds) {
		this.bounds = bounds;
		int size = textSize;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size * 1.1f);		
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

		
		int iw = (int) (icon.getWidth() * 1.1f);
		int ih = (int) (icon.getHeight() * 1.1f);
		int th = (int) textHeight;
		int textx = bounds.left + bounds.width() / 2;
		int texty = bounds.top + (bounds.height() - ih - th) / 2 + ih + th / 2 + 20;
		int iconx = bounds.left + bounds.width() / 2 - iw / 2;
		int icony = bounds.top + (bounds.height() - ih - th) / 2;
		int deleteWidth = (int) (DisplayUtils.getCornerIconSize() * 1.1f);
		int deleteHeight = (int) (DisplayUtils.getCornerIconSize() * 1.1f); 
		int deletex = iconx - deleteWidth / 2;
		int deletey = icony - deleteHeight / 3;
		
		Matrix matrix = new Matrix();
		// Scaling before translating grows the bitmap from its own origin, so it fills the iw by
		// ih box at iconx, icony.
		matrix.postScale(1.1f, 1.1f);
		matrix.postTranslate(iconx, icony);
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setAlpha(180);		
		canvas.drawBitmap(icon, matrix, paint2);
		
		paint.setColor(0xffffffff);
		paint.setAlpha(180);
		String label = getTruncatedLabel(paint);
		applyTextColor(paint);
		canvas.drawText(label, textx, texty, paint);
		if (type != TYPE_WIDGET &&itemInfo.systemFlag != 1) {
			canvas.drawBitmap(deleteBitmap, new Rect(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight()), new Rect(deletex, deletey, deletex + deleteWidth, deletey + deleteHeight), null);
		}
		// The badge keeps the unscaled corner size and a fixed 12 px count.
		if (badgeCount > 0) {
			int bw = DisplayUtils.getCornerIconSize();
			int bh = DisplayUtils.getCornerIconSize();
			int bx = iconx + iw - bw / 2;
			int by = icony - bh / 3; 
			Paint bgPaint = new Paint();
			bgPaint.setColor(0xFFFF0000);
			bgPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(bx + bw / 2, by + bh / 2, bw / 2, bgPaint);
			
			Paint bp = new Paint();
			bp.setTextSize(12);
			bp.setAntiAlias(true);
			bp.setTextAlign(Paint.Align.CENTER);
			bp.setColor(0xFFffffff);
			bp.setStyle(Paint.Style.STROKE);
			fm = bp.getFontMetrics();
			textHeight = (float) Math.ceil(fm.descent - fm.ascent);
			paint.setColor(0xffffffff);		
			canvas.drawText("" + badgeCount, bx + bw / 2, by + bh / 2 + textHeight / 3, bp);			
		}
		hitRect.left = iconx;
		hitRect.top = icony;
		hitRect.right = hitRect.left + iw;
		hitRect.bottom = hitRect.top + ih;
	}
	
	/**
	 * Main static mode, drawn at native size. Example: bounds (0,0,200,200), icon 100, th 30 gives
	 * iconx 50, icony 35 and label baseline 35+100+15+20 = 170.
	 */
	public void drawIcon(Canvas canvas,  Rect bounds, boolean showLabel) {
		this.bounds = bounds;
		int size = textSize;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size);		
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
		paint.setColor(0xffffffff);

		int iw = icon.getWidth();
		int ih = icon.getHeight();
		int th = (int) textHeight;
		int textx = bounds.left + bounds.width() / 2;
		int texty = bounds.top + (bounds.height() - ih - th) / 2 + ih + th / 2 + 20;
		int iconx = bounds.left + bounds.width() / 2 - iw / 2;
		int icony = bounds.top + (bounds.height() - ih - th) / 2;
		
		canvas.drawBitmap(icon, new Rect(0, 0, iw, ih), new Rect(iconx, icony,
				iconx + iw, icony + ih), null);
		
		// Highlight is a 100/255-alpha black rounded rectangle laid over the icon; the badge
		// circle is darkened the same way below.
		if (this.highlighted) {
			int radius = DisplayUtils.getCornerRadius();
			Paint highlightPaint = new Paint();
			highlightPaint.setARGB(100, 0, 0, 0);
			RectF outerRect = new RectF(iconx, icony, iconx + iw, icony + ih);
			canvas.drawRoundRect(outerRect, radius, radius, highlightPaint);			
		}
		
		if (badgeCount > 0) {
			int bw = DisplayUtils.getCornerIconSize();
			int bh = DisplayUtils.getCornerIconSize();
			int bx = iconx + iw - bw / 2;
			int by = icony - bh / 3; 
			Paint bgPaint = new Paint();
			bgPaint.setColor(0xFFFF0000);
			bgPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(bx + bw / 2, by + bh / 2, bw / 2, bgPaint);
			
			Paint bp = new Paint();
			bp.setTextSize(DisplayUtils.getBadgeTextSize());
			bp.setAntiAlias(true);
			bp.setTextAlign(Paint.Align.CENTER);
			bp.setColor(0xFFffffff);
			bp.setStyle(Paint.Style.STROKE);
			fm = bp.getFontMetrics();
			textHeight = (float) Math.ceil(fm.descent - fm.ascent);
			paint.setColor(0xffffffff);		
			canvas.drawText("" + badgeCount, bx + bw / 2, by + bh / 2 + textHeight / 3, bp);			

			if (this.highlighted) {
				int radius = DisplayUtils.getCornerRadius();
				Paint highlightPaint = new Paint();
				highlightPaint.setARGB(100, 0, 0, 0);
				canvas.drawCircle(bx + bw / 2, by + bh / 2, bw / 2, highlightPaint);			
			}			
		}
		if (showLabel) {
			paint.setTextSize(size);
			String label = getTruncatedLabel(paint);
			
			applyTextColor(paint);
			canvas.drawText(label, textx, texty, paint);
		}
		hitRect.left = iconx;
		hitRect.top = icony;
		hitRect.right = hitRect.left + iw;
		hitRect.bottom = hitRect.top + ih;
		// Ends any wobble so the next drawAnimated starts fresh from a random frame.
		animFrame = -1;
	}

	public void setBounds(Rect bounds) {
		if (itemInfo != null && itemInfo.activityName.equals("com.android.contacts.activities.TwelveKeyDialer")) {
		}
		// Stores the reference only; neither truncatedLabel nor the cached frames are refreshed.
		this.bounds = bounds;
	}

	
	public void setParentView(AppPage parentView) {
		this.parentView = parentView;
	}

	public void setCallback(WidgetCallback callback) {
		this.callback = callback;
	}

	public void setTitle(String title) {
		// Dropping the cached label makes the next draw re-measure it; cached wobble frames still
		// show the old title.
		this.title = title;
		truncatedLabel = null;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public void setFocused(boolean focused) {
		this.focused = focused;
	}
	
	/**
	 * Writes position on whichever info object matches the type; getState reads it back the same
	 * way.
	 */
	public void setState(int state) {
		if (isWidget()) {
			widgetInfo.position = state;
		} else {
			itemInfo.position = state;
		}
	}
	
	public void setTransitionAnim(int enterAnim, int exitAnim) {
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}
	
	/**
	 * Draws only the icon at alpha 180 with no label. The filter set here stays on the caller's
	 * canvas for its later draws.
	 */
	public void drawScaled(Canvas canvas, Rect bounds) {
		this.bounds = bounds;
		
		int flags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, flags));
		int size = textSize;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size * 1.0f);		
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

		
		int iw = (int) (icon.getWidth() * 1.0f);
		int ih = (int) (icon.getHeight() * 1.0f);
		int th = (int) textHeight;
		int textx = bounds.left + bounds.width() / 2;
		int texty = bounds.top + (bounds.height() - ih - th) / 2 + ih + th / 2 + 20;
		int iconx = bounds.left + bounds.width() / 2 - iw / 2;
		int icony = bounds.top + (bounds.height() - ih - th) / 2;
		
		Matrix matrix = new Matrix();
		matrix.postScale(1.0f, 1.0f);
		matrix.postTranslate(iconx, icony);
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setAlpha(180);		
		canvas.drawBitmap(icon, matrix, paint2);
		
		paint.setColor(0xffffffff);
		paint.setAlpha(180);
		hitRect.left = iconx;
		hitRect.top = icony;
		hitRect.right = hitRect.left + iw;
		hitRect.bottom = hitRect.top + ih;
	}

	/**
	 * Draws in window coordinates and sets neither bounds nor hitRect, so the label is truncated
	 * against the last stored bounds. Folder items (folderId > 0) add the parent's window location
	 * minus the status bar; page -2 items add the parent's left and top. Both need parentView.
	 */
	public void drawInParent(Canvas canvas, Rect bounds, boolean showLabel) {
		int size = textSize;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size);		
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
		paint.setColor(0xffffffff);

		int iw = icon.getWidth();
		int ih = icon.getHeight();
		int th = (int) textHeight;
		
		// offset of the parent view, so the icon is drawn in window coordinates
		int parentx = 0;
		int parenty = 0;
		if (getItemInfo().folderId > 0) {
			int[] screenXY = new int[2];			
			parentView.getLocationInWindow(screenXY);			
			parentx = screenXY[0];
			parenty = screenXY[1] - DisplayUtils.getStatusBarHeight();
		} else if (getItemInfo().page == -2) {
			parentx = parentView.getLeft();
			parenty = parentView.getTop();
		}
		
		int textx = parentx + bounds.left + bounds.width() / 2;
		int texty = parenty + bounds.top + (bounds.height() - ih - th) / 2 + ih + th / 2 + 20;
		int iconx = parentx + bounds.left + bounds.width() / 2 - iw / 2;
		int icony = parenty + bounds.top + (bounds.height() - ih - th) / 2;
		canvas.drawBitmap(icon, new Rect(0, 0, iw, ih),
				new Rect(iconx, icony, iconx + iw, icony + ih), null);
		if (showLabel) {
			String label = getTruncatedLabel(paint);
			applyTextColor(paint);
			canvas.drawText(label, textx, texty, paint);
		}
	}
	
	/**
	 * Reads the chosen colour index from preferences on every call; the index must lie within
	 * TEXT_COLORS.
	 */
	protected void applyTextColor(Paint paint) {
		Context context = LaucherApplication.getInstance();
		int colorIndex = PreferenceUtils.getInt(context, DisplaySettingsActivity.TEXT_COLOR_KEY, DisplaySettingsActivity.DEFAULT_TEXT_COLOR_INDEX);
		paint.setColor(Color.parseColor(DisplaySettingsActivity.TEXT_COLORS[colorIndex]));
	}

	/**
	 * Writes page on whichever info object matches the type, mirrored by getOrder.
	 */
	public void setOrder(int order) {
		if (isWidget()) {
			widgetInfo.page = order;
		} else {
			itemInfo.page = order;
		}
	}

	public void drawPlain(Canvas canvas, Rect bounds) {
		drawIcon(canvas, bounds, false);
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
	
	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}

	public void drawWithLabel(Canvas canvas, Rect bounds) {
		drawIcon(canvas, bounds, true);
	}
	
	public void setHighlighted(boolean isHighlight) {
		// Asks the parent page to redraw so the overlay appears or clears at once.
		this.highlighted = isHighlight;
		if (parentView != null) {
			parentView.invalidate();
		}
	}

	public void drawAnimated(Canvas canvas, Rect bounds) {
		// Ping-pongs through rotations. Example: start at 2 with direction +1 gives 3, 4, then 5
		// would overflow, so the direction flips to 3, 2, 1, 0, then back up.
		this.bounds = bounds;
		// step back and forth through the rotation frames
		if (animFrame == -1) {
			// (int)(random * 4) yields 0..3, so the wobble never starts on the last frame.
			animFrame = (int) (Math.random() * (rotations.length - 1));
		} else {
			if (animFrame + animDirection >= rotations.length) {
				animDirection = -animDirection;
			} else if (animFrame + animDirection < 0) {
				animDirection = -animDirection;
			}
			animFrame += animDirection;
		}
		Bitmap rotatedFrame = renderRotatedFrame(animFrame);
		int size = this.textSize;
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
		int iw = icon.getWidth();
		int ih = icon.getHeight();
		int th = (int) textHeight;
		int textx = bounds.width() / 2;
		int texty = (bounds.height() - ih - th) / 2 + ih + th / 2 + 20;
		int iconx = bounds.width() / 2 - iw / 2;
		int icony = (bounds.height() - ih - th) / 2;

		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		// Centres the enlarged frame on bounds, so it overhangs each side by half a corner size.
		// Example: a 230 px frame on 200 px bounds at left 0 starts at -15.
		int left = bounds.left + bounds.width() / 2 - rotatedFrame.getWidth()/ 2;
		int top = bounds.top + bounds.height() / 2 - rotatedFrame.getHeight() / 2;
		canvas.drawBitmap(rotatedFrame, new Rect(0, 0, rotatedFrame.getWidth(),
				rotatedFrame.getHeight()), new Rect(left, top, left
				+ rotatedFrame.getWidth(), top + rotatedFrame.getHeight()), paint2);
		// The hit area is the unrotated icon position moved into page coordinates.
		hitRect.left = iconx + bounds.left;
		hitRect.top = icony + bounds.top;
		hitRect.right = hitRect.left + iw;
		hitRect.bottom = hitRect.top + ih;
	}

	public boolean isWidget() {
		return type == TYPE_WIDGET;
	}
	
	public com.welrovan.app.free.data.FolderInfo getWidgetInfo() {
		return widgetInfo;
	}
	
	/**
	 * Draws a white rounded halo 1.2 times the icon, centred on the hitRect from the previous
	 * draw, then the icon without a label. Alpha is 180 when pressed and 100 otherwise. Example: a
	 * 100 px hitRect at left 50 gives a 120 px halo at left 40.
	 */
	public void drawPressed(Canvas canvas, Rect bounds) {
		this.bounds = bounds;
		int iw = (int) (icon.getWidth() * 1.2f);
		int ih = (int) (icon.getHeight() * 1.2f);
		int left = hitRect.left - (iw - hitRect.width()) / 2;
		int top = hitRect.top - (ih - hitRect.height()) / 2;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
		if (pressed) {
			paint.setAlpha(180);
		} else {
			paint.setAlpha(100);
		}
		canvas.drawRoundRect(new RectF(left, top, left + iw, top + ih), 30, 30, paint);
		
		drawIcon(canvas, bounds, false);
	}

	public AppPage getParentView() {
		return parentView;
	}

	public Rect getHitRect() {
		return hitRect;
	}

	public Rect getBounds() {
		if (itemInfo != null && itemInfo.activityName.equals("com.android.contacts.activities.TwelveKeyDialer")) {
		}
		// The live reference is returned, null before the first draw or setBounds.
		return bounds;
	}	
	
	public boolean isLocked() {
		return locked; 
	}

	public boolean isFocused() {
		return focused;
	}

	public boolean isPressed() {
		return pressed;
	}
	
	/**
	 * Clears the click-counter badge only for item types other than the SMS and phone apps.
	 */
	protected void clearBadge() {
		// SMS and phone items keep their count. Others drop the package's counter entry and notify
		// the callback only when it was positive, so repeat launches do not re-notify.
		if (itemInfo.type != com.welrovan.app.free.data.ItemInfo.TYPE_SMS
				&& itemInfo.type != com.welrovan.app.free.data.ItemInfo.TYPE_PHONE) {
			if (com.welrovan.app.free.data.ClickCounter.getInstance().getTotal(itemInfo.packageName) > 0) {
				com.welrovan.app.free.data.ClickCounter.getInstance().removeKey(itemInfo.packageName);
				callback.onBadgeCountChanged(0, itemInfo.packageName);
			}
		}
	}
	
	public Rect getAbsoluteBounds() {
		// When neither offset applies, this returns the stored bounds object itself, so callers
		// must not mutate it; page -2 is tested before folderId here.
		Rect result = getBounds();
		if (getItemInfo().page == -2) {
			int left = bounds.left + parentView.getLeft();
			int top = bounds.top + parentView.getTop();
			int right = bounds.right + parentView.getLeft();
			int bottom = bounds.bottom + parentView.getTop();
			result = new Rect(left, top, right, bottom);
		} else if (getItemInfo().folderId > 0) {
			int[] screenXY = new int[2];			
			parentView.getLocationInWindow(screenXY);			
			int left = bounds.left + screenXY[0];
			int top = bounds.top + screenXY[1] - DisplayUtils.getStatusBarHeight();
			int right = bounds.right + screenXY[0];
			int bottom = bounds.bottom + screenXY[1] - DisplayUtils.getStatusBarHeight();	
			result = new Rect(left, top, right, bottom);
		}
		return result;
	}

	public int getState() {
		if (isWidget()) {
			return widgetInfo.position;
		} else {
			return itemInfo.position;
		}
	}

	public int getOrder() {
		if (isWidget()) {
			return widgetInfo.page;
		} else {
			return itemInfo.page;
		}
	}
	
	public com.welrovan.app.free.data.ItemInfo getItemInfo() {
		return itemInfo;
	}
	
	/**
	 * Recycles and nulls each built frame but keeps the array, so renderRotatedFrame rebuilds on
	 * the next wobble. cachedBitmap is cleared only when frameCache exists.
	 */
	public void recycleFrames() {
		if (frameCache != null) {
			for (int i = 0; i < frameCache.length; ++i) {
				if (frameCache[i] != null) {
					frameCache[i].recycle();
					frameCache[i] = null;
				}
			}
			if (cachedBitmap != null) {
				cachedBitmap.recycle();
				cachedBitmap = null;
			}
		}
	}

	public int getBadgeCount() {
		return badgeCount;
	}
	
	public void invalidateBounds() {
		// Redraws only this item's area of the parent, and only once both the parent and bounds
		// are set.
		if (parentView != null && bounds != null) {
			parentView.invalidate(bounds);
		}
	}
}
