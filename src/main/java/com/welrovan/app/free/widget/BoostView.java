/*
 * Draws a home-screen item whose icon shows a usage percentage as a partly filled circle with the
 * number in its centre, and starts a boost when tapped. The icon is painted into one cached bitmap
 * by drawBoostIcon only while dirty is set. Every draw path (drawNormal, drawScaled, drawIcon,
 * renderRotatedFrame) centres the icon in its bounds and blits that cache. A tap sets running,
 * starts the scroller, posts message 1 to a BoostScrollHandler and launches a CleanMemoryThread.
 * The percent, targetPercent and dirty fields are the state those helpers share with the drawing
 * code. init, run from the constructor, creates the scroller, the blank icon bitmap and the
 * background.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.welrovan.app.free.R;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.FileSizeInfo;
import com.welrovan.app.free.utils.TaskUtil;

public class BoostView extends DesktopItem {

	private Bitmap bgBitmap;
	
	/**
	 * Set from TaskUtil's usagePercent by restartScroll, while percent holds the value currently
	 * drawn.
	 */
	int targetPercent;
	
	/**
	 * Started by startScroll and restartScroll, each time from offset 0 to scrollDistance over
	 * scrollDuration milliseconds.
	 */
	protected Scroller scroller;
	
    private int tintColor = 9493794;

	/**
	 * Set by startScroll. While it is true, taps and further startScroll calls are ignored.
	 */
	boolean running;
	
	/**
	 * Shown in the icon and used to choose its fill colour. drawBoostIcon reads it only while
	 * dirty is set, so changing it alone leaves the cached icon as it was.
	 */
	int percent;
	
	/**
	 * Copy of percent taken when startScroll begins.
	 */
	int startPercent;
	
	/**
	 * True makes the next drawBoostIcon call repaint the icon bitmap, and that call sets it back
	 * to false.
	 */
	boolean dirty;
	
	int scrollDistance = 1000;
	
	private int scrollDuration = 1000;
	
	private static final Interpolator interpolator = new EaseOutQuintInterpolator();
	
	/**
	 * Set once, on the first repaint. drawBoostIcon uses half of this value as the circle radius.
	 */
	private int outerRadius;

	private int innerRadius;
	
    private final int stateReady = 1;
    private final int stateRunning = 2;
    private final int stateDone = 3;
    private final int stateCancelled = 4;
	
	int spacing = 50; 

	Handler handler;
	int frame = 0;
	int finishedSteps = 0;
	
	FileSizeInfo cleanResult;

	String subtitle;

	public BoostView(Context context, com.welrovan.app.free.data.ItemInfo itemInfo) {
		super(context, itemInfo);

        // Messages 1 and 2 from startScroll and restartScroll go to this handler.
        handler = new BoostScrollHandler(this);
        init(context);
	}

    public void startAnimation() {
		// Each call starts a fresh CleanMemoryThread for this view. onTap calls it only when
		// running was false.
		CleanMemoryThread loadThread = new CleanMemoryThread(this);
        loadThread.start();
    }

    @Override
	public void onTap(final int x, final int y) {
		// A tap during a boost, or while the callback reports edit mode, does nothing.
		if (running) return;

		if (callback.isEditing()) return;

		// Clearing truncatedLabel makes the next draw truncate the new boosting title again.
		truncatedLabel = null;
		title = context.getResources().getString(R.string.item_boosting_title);

		startScroll();
		startAnimation();
		AdStatistic.recordEvent("BOOST_CLICK");
		callback.lockTouch(this);
	}

	public void startScroll() {
		if (running) return;
		this.startPercent = percent;
		// The scroller restarts at offset 0 each time, so progress is always measured from 0 to
		// scrollDistance.
		scroller.startScroll(0, 0, scrollDistance, 0, scrollDuration);
		handler.sendEmptyMessage(1);
        running = true;
	}

	public void restartScroll() {
		// Takes the latest usagePercent as the new target, reruns the same 0-to-scrollDistance
		// scroll and posts message 2 instead of 1. Unlike startScroll, it neither checks nor sets
		// running.
		this.targetPercent = TaskUtil.getInstance().usagePercent;
        scroller.startScroll(0, 0, scrollDistance, 0, scrollDuration);
		handler.sendEmptyMessage(2);
	}	

	/**
	 * Drops the cached label after a title change and redraws the item.
	 */
	public void refreshText() {
		truncatedLabel = null;
		invalidateBounds();
	}

	public void refreshNewFlag() {
		// Starts a new UpdateProgressThread for this view on every call.
		UpdateProgressThread upThread = new UpdateProgressThread(this);
		upThread.start();
	}

    private void init(Context context) {
    	Log.d("Boost", this.getClass().getName());
		maskWidth = DisplayUtils.getIconWidth();
    	maskHeight = DisplayUtils.getIconHeight();
		this.scroller = new Scroller(context, interpolator);
		this.percent = TaskUtil.getInstance().usagePercent;
		// An existing icon is replaced by a blank ARGB bitmap of mask size. itemInfo.icon is
		// pointed at that same bitmap, so repaints by drawBoostIcon show through itemInfo as well.
		// If icon is null, nothing is created here.
		if (icon != null) {
			icon.recycle();
			icon = Bitmap.createBitmap(maskWidth, maskHeight, Config.ARGB_8888);
			itemInfo.icon = icon;
		}

		// The theme background is fetched once and kept.
		if (bgBitmap == null) {
			bgBitmap = ThemeManager.getInstance().getBitmap(R.drawable.boost_bg);
		}
		// Makes the first draw paint the percent icon.
		dirty = true;
    }

    @Override
    protected Bitmap renderRotatedFrame(int frame) {
        // frameCache has one slot per rotation angle. Each slot is built on first request and then
        // returned unchanged, so a frame shows the percent and label as they were when it was
        // built.
        if (frameCache == null) {
            frameCache = new Bitmap[rotations.length];
        }

        if (frameCache[frame] == null) {
            float rotateDegree = rotations[frame];

            // Frames take their size from the bounds stored by the last drawNormal, drawScaled or
            // drawIcon call.
            Rect dstRect = new Rect(0, 0, bounds.width(), bounds.height());
            Bitmap bitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
    		c.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            
    		c.setDrawFilter(new PaintFlagsDrawFilter(0, 
    				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    		
            // A pivot is picked at random only while both pivotX and pivotY are 0, and the fields
            // keep it, so every frame rotates about the same point. The pivot falls in the middle
            // half of the frame: for a width of 200, rightOffset is 0 to 99 and pivotX is 50 to
            // 149.
            if (pivotX == 0 && pivotY == 0) {
				int rightOffset = (int) (Math.random() *  dstRect.width() / 2d);
				int bottomOffset = (int) (Math.random() * dstRect.height() /2d);

                pivotX = rightOffset + dstRect.width() / 4;
                pivotY = bottomOffset + dstRect.height() / 4;
            }
			// Rotating the canvas before drawing turns the icon and the label together.
			c.rotate(rotateDegree, pivotX, pivotY);

            float textHeight;
            Paint tempPaint;
        	
            tempPaint = new Paint();
            tempPaint.setAntiAlias(true);
            tempPaint.setTextAlign(Align.CENTER);
            tempPaint.setTextSize(textSize);
            FontMetrics fm = tempPaint.getFontMetrics();
            textHeight = (float) Math.ceil(fm.descent - fm.ascent);
            tempPaint.setColor(Color.WHITE);

			int iconW = icon.getWidth();
			int iconH = icon.getHeight();
			int textH = (int) textHeight;
			
			int labelCenterX = dstRect.width() / 2;
			// The icon and one line of text are centred as a block, and the label baseline sits
			// half a text height below the icon's bottom plus 20 px. With height 200, iconH 100
			// and textH 30, iconTop is 35 and the baseline is 35 + 100 + 15 + 20 = 170.
			int labelCenterY = ((dstRect.height() - iconH - textH) / 2 + iconH) + textH / 2 + 20;
			
			int iconLeft = dstRect.width() / 2 - iconW / 2;
			int iconTop = (dstRect.height() - iconH - textH) / 2;
	
			int badgeWidth = DisplayUtils.getBadgeSize();
			int badgeHeight = DisplayUtils.getBadgeSize();
			int badgeLeft = iconLeft - badgeWidth / 2;
			int badgeTop = iconTop - badgeHeight / 3;
			
			Matrix iconMatrix = new Matrix();
			iconMatrix.setRotate(rotateDegree, iconW / 2, iconH / 2);
			iconMatrix.postTranslate(iconLeft, iconTop);
			
			Paint iconPaint = new Paint();
			iconPaint.setAntiAlias(true);
			iconPaint.setFilterBitmap(true);
			// Drawn at full opacity and unscaled, unlike drawNormal's alpha of 180.
			drawBoostIcon(c, new Rect(iconLeft, iconTop, iconLeft + iconW, iconTop + iconH), 255, 1.0f);
			
			tempPaint.setStyle(Style.FILL_AND_STROKE);
			String label = getTruncatedLabel(tempPaint);
			applyTextColor(tempPaint);
			c.drawText(label, labelCenterX, labelCenterY, tempPaint);

            frameCache[frame] = bitmap;
        }

        return frameCache[frame];
    }
	
	@Override
    public void drawNormal(Canvas c, final Rect bounds) {
        // Stores bounds, which renderRotatedFrame later uses to size its frames.
        this.bounds = bounds;

        Paint tempPaint;
        
        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextAlign(Align.CENTER);
        tempPaint.setTextSize(textSize * 1.1f);
        FontMetrics fm = tempPaint.getFontMetrics();
        float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

		// Everything here is laid out 10% larger than the icon bitmap: a 100 px icon takes up 110
		// px, and the marker size grows the same way.
		int iconW = (int) (icon.getWidth() * 1.1f);
		int iconH = (int) (icon.getHeight() * 1.1f);
		int textH = (int) textHeight;
		
		int labelCenterX = bounds.left + bounds.width() / 2;
		int labelCenterY = bounds.top + ((bounds.height() - iconH - textH) / 2 + iconH) + textH / 2 + 20;
		
		int iconLeft = bounds.left + bounds.width() / 2 - iconW / 2;
		int iconTop = bounds.top + (bounds.height() - iconH - textH) / 2;

		int badgeWidth = (int) (DisplayUtils.getBadgeSize() * 1.1f);
		int badgeHeight = (int) (DisplayUtils.getBadgeSize() * 1.1f);
		int badgeLeft = iconLeft - badgeWidth / 2;
		int badgeTop = iconTop - badgeHeight / 3;
		
		Matrix iconMatrix = new Matrix();
		iconMatrix.postScale(1.1f, 1.1f);
		iconMatrix.postTranslate(iconLeft, iconTop);
		
		Paint iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		iconPaint.setAlpha(180);
		// Drawn at alpha 180 of 255.
		drawBoostIcon(c, new Rect(iconLeft, iconTop, iconLeft + iconW, iconTop + iconH), 180, 1.1f);
		
		tempPaint.setColor(Color.WHITE);
		tempPaint.setAlpha(180);
		String label = getTruncatedLabel(tempPaint);
		applyTextColor(tempPaint);
		c.drawText(label, labelCenterX, labelCenterY, tempPaint);

		// draw the corner marker at the top left of the icon if needed
		if (type != TYPE_WIDGET && itemInfo.systemFlag != 1) {
			// The marker straddles the icon's top-left corner, with half its width left of
			// iconLeft and a third of its height above iconTop. It is skipped for widgets and when
			// systemFlag is 1.
			Rect dstRect = new Rect(badgeLeft, badgeTop, badgeLeft + badgeWidth, badgeTop + badgeHeight);
			c.drawBitmap(deleteBitmap, new Rect(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight()), dstRect, null);
		}
		
        // draw badge if needed
		if (badgeCount > 0) {
			// The badge uses the unscaled size and is centred horizontally on the icon's right
			// edge. Its count baseline is lowered by a third of the text height so the digits sit
			// near the middle of the circle.
			badgeWidth = DisplayUtils.getBadgeSize();
			badgeHeight = DisplayUtils.getBadgeSize();
			badgeLeft = iconLeft + iconW - badgeWidth / 2;
			badgeTop = iconTop - badgeHeight / 3;
			Paint pt = new Paint();
			pt.setColor(Color.RED);
			pt.setStyle(Paint.Style.FILL);
			c.drawCircle(badgeLeft + badgeWidth / 2, badgeTop + badgeHeight / 2, badgeWidth / 2,
					pt);
			pt = new Paint();
			pt.setTextSize(12);
			pt.setAntiAlias(true);
			pt.setTextAlign(Align.CENTER);
			pt.setColor(Color.WHITE);
			pt.setStyle(Paint.Style.STROKE);
			fm = pt.getFontMetrics();
			textHeight = (float) Math.ceil(fm.descent - fm.ascent);
			c.drawText(String.valueOf(badgeCount), badgeLeft + badgeWidth / 2,
					badgeTop + badgeHeight / 2 + textHeight / 3f, pt);
		}		

		// hitRect covers the icon rectangle only, not the label or the markers.
		hitRect.left = iconLeft;
		hitRect.top = iconTop;
		hitRect.right = hitRect.left + iconW;
		hitRect.bottom = hitRect.top + iconH;
    }
	
    @Override
    public void drawScaled(Canvas c, final Rect bounds) {
        // Uses the same layout at scale 1.0 but draws only the icon, at alpha 180, with no label,
        // marker or badge.
        this.bounds = bounds;

		c.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint tempPaint;
        
        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextAlign(Align.CENTER);
        tempPaint.setTextSize(textSize * 1.0f);
        FontMetrics fm = tempPaint.getFontMetrics();
        float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

		int iconW = (int) (icon.getWidth() * 1.0f);
		int iconH = (int) (icon.getHeight() * 1.0f);
		int textH = (int) textHeight;
		
		int labelCenterX = bounds.left + bounds.width() / 2;
		int labelCenterY = bounds.top + ((bounds.height() - iconH - textH) / 2 + iconH) + textH / 2 + 20;
		
		int iconLeft = bounds.left + bounds.width() / 2 - iconW / 2;
		int iconTop = bounds.top + (bounds.height() - iconH - textH) / 2;
		
		Matrix iconMatrix = new Matrix();
		iconMatrix.postScale(1.0f, 1.0f);
		iconMatrix.postTranslate(iconLeft, iconTop);
		
		Paint iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		iconPaint.setAlpha(180);
		drawBoostIcon(c, new Rect(iconLeft, iconTop, iconLeft + iconW, iconTop + iconH), 180, 1.0f);
		
		tempPaint.setColor(Color.WHITE);
		tempPaint.setAlpha(180);

		hitRect.left = iconLeft;
		hitRect.top = iconTop;
		hitRect.right = hitRect.left + iconW;
		hitRect.bottom = hitRect.top + iconH;
    }

	private int pickColor(int alpha) {
		// A percent of 70 or below gives one colour and 71 or above gives another. Only the alpha
		// comes from the argument.
		int color;
		if (percent > 70) {
			color = Color.argb(alpha, 232, 93, 0);
		} else {
			color = Color.argb(alpha, 144, 221, 34);
		}
		return color;
	}
	
	@Override
	public void drawIcon(Canvas c, Rect bounds, boolean invert) {
        // Uses the display's icon size directly rather than the bitmap's size, and draws at full
        // opacity.
        this.bounds = bounds;

        Paint tempPaint;
        
        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextAlign(Align.CENTER);
        tempPaint.setTextSize(textSize);
        FontMetrics fm = tempPaint.getFontMetrics();
        float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
        tempPaint.setColor(Color.WHITE);

		int iconW = DisplayUtils.getIconWidth();
		int iconH = DisplayUtils.getIconHeight();
		int textH = (int) textHeight;
		
		int labelCenterX = bounds.left + bounds.width() / 2;
		int labelCenterY = bounds.top + ((bounds.height() - iconH - textH) / 2 + iconH) + textH / 2 + 20;
		
		int iconLeft = bounds.left + bounds.width() / 2 - iconW / 2;
		int iconTop = bounds.top + (bounds.height() - iconH - textH) / 2;

		drawBoostIcon(c, new Rect(iconLeft, iconTop, iconLeft + iconW, iconTop + iconH), 0xFF, 1.0f);
		
		// When highlighted, a translucent black rounded rectangle darkens the icon, and the badge
		// below gets the same shade.
		if (highlighted) {
			int border = DisplayUtils.getCornerRadius();
			Paint p = new Paint();
			p.setARGB(0x64, 0x00, 0x00, 0x00);
			c.drawRoundRect(new RectF(iconLeft, iconTop, iconLeft + iconW, iconTop + iconH), border, border,
					p);
		}
		
		if (badgeCount > 0) {
			int badgeWidth = DisplayUtils.getBadgeSize();
			int badgeHeight = DisplayUtils.getBadgeSize();

			int x = iconLeft + iconW - badgeWidth / 2;
			int y = iconTop - badgeHeight / 3;
			Paint pt = new Paint();
			pt.setColor(Color.RED);
			pt.setStyle(Paint.Style.FILL);
			c.drawCircle(x + badgeWidth / 2, y + badgeHeight / 2, badgeWidth / 2,
					pt);

			pt = new Paint();
			pt.setTextSize(12);
			pt.setAntiAlias(true);
			pt.setTextAlign(Align.CENTER);
			pt.setColor(Color.WHITE);
			pt.setStyle(Paint.Style.STROKE);
			fm = pt.getFontMetrics();
			textHeight = (float) Math.ceil(fm.descent - fm.ascent);
			c
					.drawText(String.valueOf(badgeCount), x + badgeWidth / 2,
							y + badgeHeight / 2 + textHeight / 3, pt);
			
			if (highlighted) {
				int radius = DisplayUtils.getCornerRadius();
				Paint p = new Paint();
				p.setARGB(0x64, 0x00, 0x00, 0x00);
				c.drawCircle(x + badgeWidth / 2, y + badgeHeight / 2, badgeWidth / 2, 
						p);
			}
		}

		// The label is drawn only when invert is true.
		if (invert) {
			String label = getTruncatedLabel(tempPaint);
			applyTextColor(tempPaint);
			c.drawText(label, labelCenterX, labelCenterY, tempPaint);
		}

		hitRect.left = iconLeft;
		hitRect.top = iconTop;
		hitRect.right = hitRect.left + iconW;
		hitRect.bottom = hitRect.top + iconH;
		animFrame = -1;
	}
	
    /**
     * The cached icon is painted at mask size and full opacity, whichever call repaints it. Each
     * call scales it into bounds with its own alpha.
     */
    private void drawBoostIcon(Canvas c, Rect bounds, int alpha, float scale) {
    	// the icon bitmap is only redrawn after the percent has changed
    	if(dirty){
    		// The icon bitmap itself is the drawing target, so a repaint overwrites it in place
    		// for every holder of that bitmap.
    		Canvas cv = new Canvas(icon);

    		Rect dstRect = new Rect(0, 0, maskWidth, maskHeight);
    		int textSize = DisplayUtils.getPercentTextSize();
    		
    		int dstWidth = maskWidth;
    		int dstHeight = maskHeight;
    		
    		// Because dstRect is exactly the mask size, dstLeft and dstTop both work out to 0, and
    		// the background fills the whole bitmap.
    		int dstLeft = dstRect.left + dstRect.width() / 2 - maskWidth / 2;
    		int dstTop = dstRect.top + dstRect.height() / 2 - maskHeight / 2;
    		
    		Paint p = new Paint();
    		p.setAntiAlias(true);
    		p.setColor(Color.argb(0xFF, 255, 255, 255));
    		DisplayUtils.getCornerRadius();
    		
    		cv.drawBitmap(bgBitmap, new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight()), 
    				new Rect(dstLeft, dstTop, dstLeft + dstWidth, dstTop + dstHeight), p);

    		// Fixed on the first repaint at 120/144 of the width. A 144 px mask gives 120, drawn
    		// as a circle of radius 60, and later changes to the mask do not update it.
    		if (outerRadius == 0) {
    			outerRadius = dstWidth * 120 / 144;
    		}

    		int dstRadius = outerRadius;
    		p.setColor(Color.argb(0xFF, 172, 172, 172));
			p.setStyle(Paint.Style.FILL);
			// grey circle behind the usage fill
    		cv.drawCircle(dstLeft + dstWidth / 2, dstTop + dstHeight / 2, dstRadius / 2, p);
    		
    		int clipLeft = dstLeft + dstWidth / 2 - dstRadius / 2;
    		int clipTop = dstTop + dstHeight / 2 - dstRadius / 2;
    		// fillTop rises from the circle's bottom by percent of its box height. With dstRadius
    		// 120 and percent 40, fillTop is clipTop + 72, so the lowest 48 px are filled. A
    		// percent of 0 or less fills nothing, and 100 or more fills the whole circle.
    		int fillTop = clipTop + dstRadius - dstRadius * percent / 100;

    		p.setColor(pickColor(0xFF));
			p.setStyle(Paint.Style.FILL);
    		// save and restore keep the clip from cutting off the inner circle and the text drawn
    		// after it.
    		cv.save();
    		
    		// fill only the lower part of the circle, in proportion to percent
    		cv.clipRect(clipLeft, fillTop, clipLeft + dstRadius, clipTop + dstRadius);
    		cv.drawCircle(dstLeft + dstWidth / 2, dstTop + dstHeight / 2, dstRadius / 2, p);
    		
    		cv.restore();
    		
    		if (innerRadius == 0) {
    			// Follows the same one-time rule at 84/144 of the width, so a 144 px mask gives
    			// 84, drawn with radius 42. That leaves an 18 px coloured ring around the white
    			// centre.
    			innerRadius = dstWidth * 84 / 144;
    		}
    		
    		dstRadius = innerRadius; 
    		p.setColor(Color.argb(0xFF, 255, 255, 255));
			// white inner circle for the percent text
    		cv.drawCircle(dstLeft + dstWidth / 2, dstTop + dstHeight / 2, dstRadius / 2, p);
    		
    		p.setTextSize(textSize);
            p.setAntiAlias(true);
            p.setTextAlign(Align.CENTER);
            p.setColor(Color.argb(0xFF, 0, 0, 0));
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            FontMetrics fm = p.getFontMetrics();
            float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
    		
            // Adding a third of the text height to the centre y roughly centres the digits
            // vertically.
            cv.drawText(String.valueOf(percent) + "%", dstLeft + dstWidth / 2, 
    				dstTop + dstHeight / 2 + textHeight / 3, p);
            
    		// Until dirty is set again, calls skip straight to the blit below.
    		dirty = false;
    	}

		Paint p = new Paint();
		p.setAlpha(alpha);
		p.setAntiAlias(true);
		Rect srcRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		// The whole cached bitmap is stretched into bounds with the caller's alpha.
		c.drawBitmap(icon, srcRect, bounds, p);
    }
}
