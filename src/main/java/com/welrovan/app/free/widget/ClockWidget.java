/*
 * Renders a desktop clock tile from a mask-sized bitmap that holds the themed face plus hour and
 * minute hands, repainted only when flagged and then copied into whichever layout is being drawn.
 * initClock samples the time, sizes the hands and flags the first paint. refreshNewFlag samples
 * the time again; when anything changed it flags a repaint, recycles rotated frames and
 * invalidates the parent view. drawNormal, drawIcon, drawScaled and renderRotatedFrame share one
 * vertical layout of icon above label and route the face through drawHands. The first three also
 * move hitRect, while renderRotatedFrame fills a per-angle frame cache.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welrovan.app.free.R;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.DisplayUtils;

import java.util.Calendar;

public class ClockWidget extends DesktopItem {
    /**
     * Stroke width for both hands, read from an integer resource in initClock.
     */
    private int handStrokeWidth;

    /**
     * Last sampled time; hours comes from Calendar.HOUR, so it runs 0 to 11 and the dial covers 12
     * hours.
     */
    private int hours, minutes, seconds;

    /**
     * Hand lengths in icon pixels, fixed once in initClock as fractions of maskWidth.
     */
    private float hourHandLength, minuteHandLength, secondHandLength;

    /**
     * Themed clock face, stretched to the full mask size each time the cached icon is repainted.
     */
    private Bitmap faceBitmap; 

    /**
     * Set when the cached icon no longer shows the sampled time; drawHands clears it after
     * repainting.
     */
    private boolean needsRedraw;

    /**
     * Anti-alias and bitmap-filter flags for the icon canvas, created on the first repaint and
     * reused afterwards.
     */
    private DrawFilter drawFilter;

    public ClockWidget(Context context, com.welrovan.app.free.data.ItemInfo item) {
        super(context, item);

        initClock(context);
    }

    /**
     * Draws the tile enlarged by 1.1 with the face at alpha 180, its label, a delete corner icon
     * for removable items and a badge bubble, then moves hitRect onto the enlarged icon.
     */
    @Override
    public void drawNormal(Canvas canvas, Rect bounds) {
        // Gap added below the icon before the label baseline.
        int paddingBottom = 20;

        // Stored so renderRotatedFrame later sizes its frames from the most recently drawn bounds.
        this.bounds = bounds;

        int textSize = this.textSize;
        Paint tPaint = new Paint();
        tPaint.setAntiAlias(true);
        tPaint.setTextAlign(Align.CENTER);
        tPaint.setTextSize(textSize * 1.1f);
        // 获取paint绘制的坐标字体高度
        FontMetrics fm = tPaint.getFontMetrics();
        // 对高度取整数
        float labelHeight = (float) Math.ceil(fm.descent - fm.ascent);
        // The icon box grows by the same 1.1 factor as the label text.
        int scaleIconWidth = (int) (icon.getWidth() * 1.1f);
        int scaleIconHeight = (int) (icon.getHeight() * 1.1f);

        int textLeft = (int) labelHeight;
        int textX = bounds.left + bounds.width() / 2;
        // Icon plus one label height are centred vertically, and the baseline sits half a label
        // below the icon plus paddingBottom. With bounds height 200, icon 110 and label 20,
        // iconTop is top+35 and textY is top+35+110+10+20 = top+175.
        int textY = bounds.top + (bounds.height() - scaleIconHeight - textLeft)
                / 2 + scaleIconHeight + textLeft / 2 + paddingBottom;
        int iconLeft = bounds.left + bounds.width() / 2 - scaleIconWidth / 2;
        int iconTop = bounds.top + (bounds.height() - scaleIconHeight - textLeft)
                / 2;
        int deleteSize = (int) (DisplayUtils.getCornerIconSize() * 1.1f);
        int deleteSizeH = (int) (DisplayUtils.getCornerIconSize() * 1.1f);
        // The delete icon is centred on the icon's left edge and raised by a third of its height;
        // with deleteSize 33 it spans iconLeft-16 to iconLeft+17 and iconTop-11 to iconTop+22.
        Rect deleteRect = new Rect(iconLeft - deleteSize / 2, iconTop
                - deleteSizeH / 3, iconLeft - deleteSize / 2 + deleteSize,
                iconTop - deleteSizeH / 3 + deleteSizeH);
        Matrix matrix = new Matrix();
        matrix.postScale(1.1f, 1.1f);
        matrix.postTranslate(iconLeft, iconTop);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(180);
        
        Rect iRect = new Rect(iconLeft, iconTop, iconLeft + scaleIconWidth,
                iconTop + scaleIconHeight);
        // The cached mask-size icon is stretched into the enlarged box.
        drawHands(canvas, iRect, 180, 1.1f);
        // writing text label of this item
        tPaint.setColor(Color.WHITE);
        tPaint.setAlpha(180);
        // Truncation is measured with the enlarged paint, so the label fits at the larger text
        // size.
        String title = getTruncatedLabel(tPaint);
        applyTextColor(tPaint);
        canvas.drawText(title, textX, textY, tPaint);

        // Widgets and items whose systemFlag is 1 get no delete icon.
        if (type != TYPE_WIDGET
                && itemInfo.systemFlag != 1)
            canvas.drawBitmap(deleteBitmap, new Rect(0, 0,
                    deleteBitmap.getWidth(), deleteBitmap.getHeight()),
                    deleteRect, null);

        // The badge is a red circle centred on the icon's right edge, a sixth of its size below
        // the icon's top. With size 30 the centre is at (iconRight, iconTop+5) and the radius is
        // 15.
        if (badgeCount > 0) {
            int sizeW = DisplayUtils.getCornerIconSize();
            int sizeH = DisplayUtils.getCornerIconSize();
            int left = iconLeft + scaleIconWidth - sizeW / 2;
            int top = iconTop - sizeH / 3;
            // 绘制气泡背景
            Paint backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.RED);
            backgroundPaint.setStyle(Style.FILL);
            canvas.drawCircle(sizeW / 2 + left, sizeH / 2 + top, sizeW / 2,
                    backgroundPaint);
            // 绘制气泡字符
            Paint bagCountPaint = new Paint();
            bagCountPaint.setTextSize(12);
            bagCountPaint.setAntiAlias(true);
            // 居中绘制
            bagCountPaint.setTextAlign(Align.CENTER);
            bagCountPaint.setColor(Color.WHITE);
            bagCountPaint.setStyle(Style.FILL_AND_STROKE);

            // 获取paint绘制的坐标字体高度
            FontMetrics tfm = bagCountPaint.getFontMetrics();
            // 对高度取整数
            float tlabelHeight = (float) Math.ceil(tfm.descent - tfm.ascent);
            // The count is drawn with the badge paint, shifted down by a third of its height to sit
            // near the circle's centre.
            canvas.drawText(String.valueOf(badgeCount), sizeW / 2 + left,
                    sizeH / 2 + top + tlabelHeight / 3, bagCountPaint);
        }
        // 初始化点击区域
        hitRect.left = iconLeft;
        // hitRect follows the enlarged icon, so taps register against the size drawn last.
        hitRect.top = iconTop;
        hitRect.right = hitRect.left + scaleIconWidth;
        hitRect.bottom = hitRect.top + scaleIconHeight;
    }

    /**
     * Draws at mask size with an opaque face, a translucent black overlay when highlighted, the
     * badge and optionally the title, then resets hitRect and animFrame.
     */
    @Override
    public void drawIcon(Canvas canvas, Rect bounds, boolean showTitle) {
        int paddingBottom = 20;
        this.bounds = bounds;

        int textSize = this.textSize;
        Paint tPaint = new Paint();
        tPaint.setAntiAlias(true);
        tPaint.setTextAlign(Align.CENTER);
        tPaint.setTextSize(textSize);
        // 获取paint绘制的坐标字体高度
        FontMetrics fm = tPaint.getFontMetrics();
        // 对高度取整数
        float labelHeight = (float) Math.ceil(fm.descent - fm.ascent);
        tPaint.setColor(Color.WHITE);
        // Size comes from the display mask, the same size initClock gives the icon bitmap.
        int scaleIconWidth = DisplayUtils.getMaskWidth();
        int scaleIconHeight = DisplayUtils.getMaskHeight();

        int textLeft = (int) labelHeight;
        int textX = bounds.left + bounds.width() / 2;
        int textY = bounds.top + (bounds.height() - scaleIconHeight - textLeft)
                / 2 + scaleIconHeight + textLeft / 2 + paddingBottom;
        int iconLeft = bounds.left + bounds.width() / 2 - scaleIconWidth / 2;
        int iconTop = bounds.top + (bounds.height() - scaleIconHeight - textLeft)
                / 2;
        Rect iRect = new Rect(iconLeft, iconTop, iconLeft + scaleIconWidth,
                iconTop + scaleIconHeight);
        drawHands(canvas, iRect, 255, 1.0f);

        // Highlight darkens the icon area with black at alpha 100, rounded by the display corner
        // radius.
        if (highlighted) {
            int round = DisplayUtils.getCornerRadius();
            Paint hightPaint = new Paint();
            hightPaint.setARGB(100, 0, 0, 0);
            canvas.drawRoundRect(new RectF(iconLeft, iconTop, iconLeft
                    + scaleIconWidth, iconTop + scaleIconHeight), round, round,
                    hightPaint);
        }

        // 绘制badgebitmap
        if (badgeCount > 0) {
            int sizeW = DisplayUtils.getCornerIconSize();
            int sizeH = DisplayUtils.getCornerIconSize();
            int left = iconLeft + scaleIconWidth - sizeW / 2;
            int top = iconTop - sizeH / 3;
            // 绘制气泡背景
            Paint backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.RED);
            backgroundPaint.setStyle(Style.FILL);
            canvas.drawCircle(sizeW / 2 + left, sizeH / 2 + top, sizeW / 2,
                    backgroundPaint);
            // 绘制气泡字符
            Paint bagCountPaint = new Paint();
            bagCountPaint.setTextSize(12);
            bagCountPaint.setAntiAlias(true);
            // 居中绘制
            bagCountPaint.setTextAlign(Align.CENTER);
            bagCountPaint.setColor(Color.WHITE);
            bagCountPaint.setStyle(Style.FILL_AND_STROKE);

            // 获取paint绘制的坐标字体高度
            FontMetrics tfm = bagCountPaint.getFontMetrics();
            // 对高度取整数
            float tlabelHeight = (float) Math.ceil(tfm.descent - tfm.ascent);
            canvas.drawText(String.valueOf(badgeCount), sizeW / 2 + left,
                    sizeH / 2 + top + tlabelHeight / 3, bagCountPaint);

            // While highlighted, the badge circle is darkened in the same way.
            if (highlighted) {
                int round = DisplayUtils.getCornerRadius();
                Paint hightPaint = new Paint();
                hightPaint.setARGB(100, 0, 0, 0);
                canvas.drawCircle(left + sizeW / 2, sizeH / 2 + top, sizeW / 2,
                        hightPaint);
            }
        }

        // With showTitle false no text is drawn, but the label height still shifts iconTop upward.
        if (showTitle) {
            // writing text label of this item
            String title = getTruncatedLabel(tPaint);
            applyTextColor(tPaint);
            canvas.drawText(title, textX, textY, tPaint);
        }

        // 初始化点击区域
        hitRect.left = iconLeft;
        hitRect.top = iconTop;
        hitRect.right = hitRect.left + scaleIconWidth;
        hitRect.bottom = hitRect.top + scaleIconHeight;

        animFrame = -1;
    }

    /**
     * Draws the face at the icon bitmap's own size and alpha 180, with no label, badge or delete
     * icon, and updates hitRect.
     */
    @Override
    public void drawScaled(Canvas canvas, Rect bounds) {
        int paddingBottom = 20;

        this.bounds = bounds;
        // The filter is set on the caller's canvas and stays there after this method returns.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        int textSize = this.textSize;
        Paint tPaint = new Paint();
        tPaint.setAntiAlias(true);
        tPaint.setTextAlign(Align.CENTER);
        tPaint.setTextSize(textSize * 1.0f);
        // 获取paint绘制的坐标字体高度
        FontMetrics fm = tPaint.getFontMetrics();
        // 对高度取整数
        float labelHeight = (float) Math.ceil(fm.descent - fm.ascent);
        // Scale 1.0 keeps the bitmap's size; the layout still reserves a label height below the
        // icon.
        int scaleIconWidth = (int) (icon.getWidth() * 1.0f);
        int scaleIconHeight = (int) (icon.getHeight() * 1.0f);

        int textLeft = (int) labelHeight;
        int textX = bounds.left + bounds.width() / 2;
        int textY = bounds.top + (bounds.height() - scaleIconHeight - textLeft)
                / 2 + scaleIconHeight + textLeft / 2 + paddingBottom;
        int iconLeft = bounds.left + bounds.width() / 2 - scaleIconWidth / 2;
        int iconTop = bounds.top + (bounds.height() - scaleIconHeight - textLeft)
                / 2;
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, 1.0f);
        matrix.postTranslate(iconLeft, iconTop);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(180);

        Rect iRect = new Rect(iconLeft, iconTop, iconLeft + scaleIconWidth,
                iconTop + scaleIconHeight);
        drawHands(canvas, iRect, 180, 1.0f);
        tPaint.setColor(Color.WHITE);
        tPaint.setAlpha(180);

        // 初始化点击区域
        hitRect.left = iconLeft;
        hitRect.top = iconTop;
        hitRect.right = hitRect.left + scaleIconWidth;
        hitRect.bottom = hitRect.top + scaleIconHeight;
    }

    /**
     * Returns the frame at index frame and builds it only once. The whole tile, face and label, is
     * drawn in local coordinates on a transparent bitmap the size of the last bounds, rotated by
     * rotations[frame] about a pivot. frame must be a valid index into rotations.
     */
    @Override
    protected Bitmap renderRotatedFrame(int frame) {
        // The cache holds one slot per rotation angle and is allocated on first use.
        if (frameCache == null) {
            frameCache = new Bitmap[rotations.length];
        }

        // A cached frame keeps the time that was current when it was drawn; refreshNewFlag calls
        // recycleFrames when the time changes.
        if (frameCache[frame] == null) {
            float degree = rotations[frame];
            Rect bounds = new Rect(0, 0, this.bounds.width(),
                    this.bounds.height());
            Bitmap newFrame = Bitmap.createBitmap(bounds.width(),
                    bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas tCanvas = new Canvas(newFrame);
            tCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            tCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            int paddingBottom = 20;

            // The pivot is picked once, inside the middle half of the tile. With width 200, w is
            // below 100, so pivotX lies in [50, 150); later frames reuse it.
            if (pivotX == 0 && pivotY == 0) {
                // calculate a random pivot point
                int w = (int) (bounds.width() * Math.random() / 2);
                int h = (int) (bounds.height() * Math.random() / 2);
                pivotX = w + bounds.width() / 4;
                pivotY = h + bounds.height() / 4;
            }
            // The rotation applies to all drawing that follows on this canvas.
            tCanvas.rotate(degree, pivotX, pivotY);

            int textSize = this.textSize;
            Paint tPaint = new Paint();
            tPaint.setAntiAlias(true);
            tPaint.setTextAlign(Align.CENTER);
            tPaint.setTextSize(textSize);
            // 获取paint绘制的坐标字体高度
            FontMetrics fm = tPaint.getFontMetrics();
            // 对高度取整数
            float labelHeight = (float) Math.ceil(fm.descent - fm.ascent);
            tPaint.setColor(Color.WHITE);
            int scaleIconWidth = icon.getWidth();
            int scaleIconHeight = icon.getHeight();

            int textLeft = (int) labelHeight;
            // Coordinates are relative to the frame, so bounds.left and bounds.top drop out of the
            // layout formulas.
            int textX = bounds.width() / 2;
            int textY = +(bounds.height() - scaleIconHeight - textLeft) / 2
                    + scaleIconHeight + textLeft / 2
                    + paddingBottom;
            int iconLeft = bounds.width() / 2 - scaleIconWidth / 2;
            int iconTop = (bounds.height() - scaleIconHeight - textLeft) / 2;

            int deleteSize = DisplayUtils.getCornerIconSize();
            int deleteSizeH = DisplayUtils.getCornerIconSize();
            Rect deleteRect = new Rect(iconLeft - deleteSize / 2, iconTop
                    - deleteSizeH / 3, iconLeft - deleteSize / 2 + deleteSize,
                    iconTop - deleteSizeH / 3 + deleteSizeH);
            Matrix matrix = new Matrix();
            matrix.setRotate(degree, scaleIconWidth / 2, scaleIconHeight / 2);

            matrix.postTranslate(iconLeft, iconTop);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            
            Rect iRect = new Rect(iconLeft, iconTop, iconLeft + scaleIconWidth,
                    iconTop + scaleIconHeight);
            // drawHands repaints the shared icon when flagged, so building a frame can also
            // refresh the cached face.
            drawHands(tCanvas, iRect, 255, 1.0f);
            // writing text label of this item
            tPaint.setStyle(Style.FILL_AND_STROKE);

            String title = getTruncatedLabel(tPaint);
            applyTextColor(tPaint);
            tCanvas.drawText(title, textX, textY, tPaint);

             frameCache[frame] = newFrame;
        }
        return frameCache[frame];
    }

    /**
     * Sets mask size, face, hand width and the current time, then derives the hand lengths from
     * maskWidth.
     */
    private void initClock(Context context) {
        this.maskWidth = DisplayUtils.getMaskWidth();
        this.maskHeight = DisplayUtils.getMaskHeight();

        this.faceBitmap = ThemeManager.getInstance().getBitmap(R.drawable.app__clock);
        this.handStrokeWidth = context.getResources().getInteger(
                R.integer.clock_hand_width);

        Calendar c = Calendar.getInstance();

        this.hours = c.get(Calendar.HOUR);
        this.minutes = c.get(Calendar.MINUTE);
        this.seconds = c.get(Calendar.SECOND);

        // With maskWidth 100 the hands are 20 (hour), 28 (minute) and 25 (second) pixels long.
        this.hourHandLength = this.maskWidth * 20.0f / 100.0f;
        this.minuteHandLength = this.maskWidth * 28.0f / 100.0f;
        this.secondHandLength = this.maskWidth * 25.0f / 100.0f;
        // The icon is replaced only when one exists. itemInfo is updated so it refers to the new
        // mask-sized bitmap. The old one is not recycled: another tile built on the same item (a
        // folder preview) may still draw it.
        if (icon != null) {
            icon = Bitmap.createBitmap(maskWidth, maskHeight,
                    Bitmap.Config.ARGB_8888);
            itemInfo.icon= icon;
        }
        // Forces the first drawHands call to paint the face and hands.
        needsRedraw = true;
    }

    /**
     * Samples the clock. If hour, minute or second differs from the stored time, it flags a
     * repaint, drops the rotated frames and posts an invalidate to the parent view. The stored
     * time is updated in every case.
     */
    public void refreshNewFlag() {
        Calendar c = Calendar.getInstance();

        int hour = c.get(Calendar.HOUR);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        // Seconds take part in the comparison, so a call made once a second finds a change on
        // nearly every call.
        if (hours != hour || minutes != minute || seconds != second) {
            needsRedraw = true;
            recycleFrames();
            if(parentView != null){
            	// postInvalidate lets this be called off the UI thread.
            	parentView.postInvalidate();
            }
        }
        this.hours = hour;
        this.minutes = minute;
        this.seconds = second;
    }

    /**
     * Repaints the cached icon only when needsRedraw is set, then copies the icon into bounds.
     * The cache is painted at full opacity; alpha applies to the copy.
     */
    private void drawHands(Canvas canvas, Rect bounds, int alpha, float scale) {
        // The icon is cleared completely, then the face is drawn with SRC so it replaces pixels
        // instead of blending with them.
        if (needsRedraw) {
            Canvas tCanvas = new Canvas(icon);
            if (drawFilter == null) {
                drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG);
            }
            tCanvas.setDrawFilter(drawFilter);
            Rect dst = new Rect(0, 0, maskWidth, maskHeight);
            Paint bp = new Paint();
            bp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            tCanvas.drawPaint(bp);
            bp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            bp.setAlpha(255);
            bp.setAntiAlias(true);
            tCanvas.drawBitmap(faceBitmap, new Rect(0, 0, faceBitmap.getWidth(),
                    faceBitmap.getHeight()), dst, bp);
            // Angles run clockwise from 12. At 3:30:00 the hour value is 3.5, giving 105 degrees,
            // and the minute value is 30, giving 180 degrees.
            float hourTotalValue = hours + minutes / 60.0f;
            float minuteTotalValue = minutes + seconds / 60.0f;
            float secondTotalValue = seconds;
            float secondAngle = 360 * (secondTotalValue / 60.0f);
            float minuteAngle = 360 * (minuteTotalValue / 60.0f);
            float hourAngle = 360 * (hourTotalValue / 12.0f);
            float x, y;
            // Hands pivot about the icon centre; each is a vertical line drawn from the centre
            // upward, so the rotation alone sets its direction.
            x = dst.left + dst.width() / 2;
            y = dst.top + dst.height() / 2;
            float hourLength = this.hourHandLength;
            float minuteLength = this.minuteHandLength;
            float secondLength = this.secondHandLength; 
            bp.setColor(Color.BLACK);
            bp.setStyle(Paint.Style.FILL_AND_STROKE);
            // The paint keeps SRC mode from the face step, so the hand strokes overwrite pixels
            // with opaque black.
            bp.setStrokeWidth(handStrokeWidth);
            bp.setAntiAlias(true);
            // save and restore stop each hand's rotation from adding to the next one.
            tCanvas.save();
            tCanvas.rotate(hourAngle, x, y);
            Path path = new Path();
            path.moveTo(x, y);
            path.lineTo(x, (y - hourLength));
            tCanvas.drawPath(path, bp);
            tCanvas.restore();

            // The minute hand is drawn after the hour hand, so it lies on top where they cross.
            bp.setColor(Color.BLACK);
            bp.setStyle(Paint.Style.FILL_AND_STROKE);
            bp.setAntiAlias(true);
            tCanvas.save();
            tCanvas.rotate(minuteAngle, x, y);
            Path minutePath = new Path();
            minutePath.moveTo(x, y);
            minutePath.lineTo(x, (y - minuteLength));
            tCanvas.drawPath(minutePath, bp);
            tCanvas.restore();

            // Until refreshNewFlag sees a change, later calls only copy the cached icon.
            needsRedraw = false;
        }
        Paint cp = new Paint();
        cp.setAlpha(alpha);
        cp.setAntiAlias(true);
        canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(),
                icon.getHeight()), bounds, cp);
    }

}
