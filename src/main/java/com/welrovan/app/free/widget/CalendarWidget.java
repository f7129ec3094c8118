/*
 * Draws a desktop tile that shows today's weekday and day of month over a themed background, with
 * a label, a delete marker and a count badge. loadSettings reads text sizes, colors and offsets
 * from ThemeManager, takes today's date and flags the cached face bitmap `icon` for repainting.
 * refreshNewFlag checks the clock, and only when the date text changed does it re-flag the face,
 * drop the rotated frames and post an invalidate. Each draw path lays out the tile in its rect and
 * hands the face to drawCalendarFace, which repaints `icon` only while needsRedraw is set and then
 * scales it into place.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.welrovan.app.free.R;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;

import java.util.Calendar;

public class CalendarWidget extends DesktopItem {

    /**
     * Both strings are replaced with today's values by loadSettings, which the constructor runs.
     */
    private String weekdayName = "Monday";
    private String dayOfMonth = "30";
    private int weekdayTextSize;
    private int dateTextSize;
    private int weekdayColor;
    private int dateColor;
    /**
     * Each offset unit lifts its text line by 2% of the mask height, e.g. offset 2 with height 165
     * moves it up 6.6 px.
     */
    private int weekdayOffsetY = 0;
    private int dateOffsetY = 0;
    /**
     * Read from an integer resource and used as the stroke width of the FILL_AND_STROKE date
     * paint, so larger values thicken the digits.
     */
    private int dateStrokeWidth;
    private Typeface typeface;
    private Bitmap backgroundBitmap;
    /**
     * Set by loadSettings and refreshNewFlag. Cleared only after drawCalendarFace has repainted icon.
     */
    private boolean needsRedraw;
    /**
     * Built lazily on the first repaint and reused by later repaints.
     */
    private DrawFilter drawFilter;

    public CalendarWidget(Context context, ItemInfo parent) {
        super(context, parent);
        loadSettings(context);
    }

    /**
     * Repaints icon only when needsRedraw is set, then scales icon into target with alpha.
     * The cached face is painted at mask size and full opacity, whichever call repaints it.
     */
    private void drawCalendarFace(Canvas canvas, Rect target, int alpha, float scale) {
        // The calendar face is cached in icon and only repainted after the date changed
        if (needsRedraw) {
            // Paints straight into the cached `icon`, so `icon` must already exist; loadSettings
            // only replaces an existing bitmap and never creates the first one.
            Canvas cvs = new Canvas(icon);
            if (drawFilter == null) {
                drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            cvs.setDrawFilter(drawFilter);
            Rect rect = new Rect(0, 0, this.maskWidth, this.maskHeight);
            int iw = this.maskWidth;
            int ih = this.maskHeight;
            // Because rect is exactly the mask size, startX and startY always come out as 0, e.g.
            // width 165 gives 0 + 82 - 82 = 0.
            int startX = rect.left + rect.width() / 2 - this.maskWidth / 2;
            int startY = rect.top + rect.height() / 2 - this.maskHeight / 2;
            Paint paint = new Paint();
            // CLEAR wipes the previous face so old digits cannot show through; SRC then makes the
            // background replace pixels instead of blending with them.
            paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            cvs.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC));

            paint.setAntiAlias(true);
            paint.setColor(Color.argb(255, 255, 255, 255));

            DisplayUtils.getIconCornerRadius();
            // The whole background bitmap is stretched to the mask size whatever its own
            // dimensions.
            cvs.drawBitmap(backgroundBitmap, new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), new Rect(startX, startY, startX + iw, startY + ih), paint);

            // Theme text sizes are scaled relative to a 165 px icon width, e.g. a 110 px icon
            // gives 0.667, so a size of 30 becomes 20.
            float textScale = DisplayUtils.getItemIconWidth() / 165f;
            Log.e("Location", "getItemIconW=" + DisplayUtils.getItemIconWidth() + "||scale=" + textScale);

            Paint tpaint = new Paint();
            tpaint.setTextSize(weekdayTextSize * textScale);
            tpaint.setAntiAlias(true);
            tpaint.setTextAlign(Paint.Align.CENTER);
            tpaint.setColor(weekdayColor);
            tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
            tpaint.setStrokeWidth(0.4f);
            FontMetrics fm = tpaint.getFontMetrics();
            // Line height of the weekday paint, rounded up.
            float weekdayHeight = (float) Math.ceil(fm.descent - fm.ascent);
            Paint dayPaint = new Paint();
            dayPaint.setTextSize(textScale * dateTextSize);
            dayPaint.setAntiAlias(true);
            dayPaint.setTextAlign(Paint.Align.CENTER);
            dayPaint.setColor(dateColor);
            dayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            dayPaint.setStrokeWidth(dateStrokeWidth);
            dayPaint.setTypeface(typeface);

            FontMetrics dateMetrics = dayPaint.getFontMetrics();
            float dateHeight = (float) Math.ceil(dateMetrics.descent - dateMetrics.ascent);
            int padDis = 0;
            // Splits the height left over after both text lines evenly above and below them, e.g.
            // (165 - 80 - 30) / 2 = 27.5, truncated to 27.
            int subH = (int) ((this.maskHeight - dateHeight - weekdayHeight - padDis) / 2f);
            // Both paints use Align.CENTER, so the x value is the horizontal centre of the face;
            // the weekday baseline sits one weekday line height below the top margin.
            cvs.drawText(this.weekdayName,
                    iw / 2 + startX,
                    startY + subH + weekdayHeight - weekdayOffsetY * ih * 0.02f,
                    tpaint);
            // The date baseline sits three quarters of the date line height below the weekday
            // baseline, e.g. 60 px for an 80 px line, then is lifted by dateOffsetY.
            cvs.drawText(this.dayOfMonth,
                    iw / 2 + startX,
                    startY + subH + weekdayHeight + padDis + dateHeight * 3f / 4f - dateOffsetY * ih * 0.02f,
                    dayPaint);
            // Cleared only after both strings are drawn, so later calls just copy the cached face
            // until the date or settings change.
            needsRedraw = false;
        }

        // Alpha is applied only to this final copy, so the cached face always keeps full opacity.
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);
        canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), target, paint);

    }

    /**
     * Also sets maskWidth and maskHeight, which drawCalendarFace uses for the face size, so this
     * must run before the first repaint.
     */
    private void loadSettings(Context c) {
        maskWidth = DisplayUtils.getItemIconWidth();
        maskHeight = DisplayUtils.getItemIconHeight();

        weekdayTextSize = ThemeManager.getInstance().getWeekdayTextSize();
        dateTextSize = ThemeManager.getInstance().getDateTextSize();
        weekdayOffsetY = ThemeManager.getInstance().getWeekdayOffsetY();
        dateOffsetY = ThemeManager.getInstance().getDateOffsetY();
        dateStrokeWidth = c.getResources().getInteger(R.integer.calendar_date_width);
        Color.argb(255, 255, 0, 0);
        Color.argb(255, 0, 0, 0);
        // Color.parseColor throws IllegalArgumentException if the theme returns a string it cannot
        // parse.
        weekdayColor = Color.parseColor(ThemeManager.getInstance().getWeekdayColor());
        dateColor = Color.parseColor(ThemeManager.getInstance().getDateColor());
        // Applied only to the date paint; the weekday text uses the default typeface.
        typeface = Typeface.createFromAsset(c.getAssets(), "hnul.ttf");
        Calendar today = Calendar.getInstance();
        dayOfMonth = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
        weekdayName = PreferenceUtils.getWeekdayName(today.get(Calendar.DAY_OF_WEEK));
        // icon is rebuilt only if one already exists, and itemInfo is pointed at the new one. The
        // old bitmap is not recycled: another tile built on the same item (a folder preview) may
        // still draw it.
        if (icon != null) {
            icon =
                Bitmap.createBitmap(this.maskWidth, this.maskHeight, Bitmap.Config.ARGB_8888);
            itemInfo.icon = icon;
        }
        // The background is fetched once and kept across later reloads, so a theme change does not
        // replace it here.
        if (backgroundBitmap == null) {
            backgroundBitmap = ThemeManager.getInstance().getBitmap(R.drawable.calendar_bg);
        }
        // Forces the next draw to repaint the face with the new sizes, colors and date.
        needsRedraw = true;
    }

    /**
     * Caches one frame per entry of rotations, each built on first request; the frame takes its
     * size from bounds, so one of the draw methods must have set bounds beforehand.
     */
    @Override
    protected Bitmap renderRotatedFrame(int n) {
        if (frameCache == null) {
            frameCache = new Bitmap[rotations.length];
        }
        if (frameCache[n] == null) {
            float t = rotations[n];
            Rect rect = new Rect(0, 0, bounds.width(), bounds.height());
            Bitmap frame =
                    Bitmap.createBitmap(rect.width(), rect.height(),
                            Bitmap.Config.ARGB_8888);
            Canvas fc = new Canvas(frame);
            fc.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            fc.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The pivot is picked once, then shared by every frame because it lives in fields; it
            // falls between a quarter and three quarters of each side, e.g. width 200 gives x from
            // 50 up to 150.
            if (pivotX == 0 && pivotY == 0) {
                int x0 = (int) (rect.width() * Math.random() / 2);
                int y0 = (int) (rect.height() * Math.random() / 2);
                pivotX = x0 + rect.width() / 4;
                pivotY = y0 + rect.height() / 4;
            }
            // The rotation applies to everything drawn on this canvas afterwards, so the face and
            // the label turn together.
            fc.rotate(t, pivotX, pivotY);

            int textSize = this.textSize;
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(textSize);
            FontMetrics fm = p.getFontMetrics();
            float h = (float) Math.ceil(fm.descent - fm.ascent);
            p.setColor(Color.WHITE);
            int w = icon.getWidth();
            int h2 = icon.getHeight();

            int x = rect.width() / 2;
            // Centres the face-plus-label block vertically and places the label baseline under the
            // face, e.g. height 300, face 165, text 40: (300 - 165 - 40) / 2 + 165 + 20 + 20 =
            // 252.
            int y = (rect.height() - h2 - (int) h) / 2 + h2 + (int) h / 2 + 20;

            int x2 = rect.width() / 2 - w / 2;
            int y2 = (rect.height() - h2 - (int) h) / 2;
            int cloneW = DisplayUtils.getBadgeSize();
            int cloneH = DisplayUtils.getBadgeSize();
            int cloneX = x2 - cloneW / 2;
            int cloneY = y2 - cloneH / 3;

            Matrix m = new Matrix();
            m.setRotate(t, w / 2, h2 / 2);
            m.postTranslate(x2, y2);
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setFilterBitmap(true);
            // Frames get the face at full opacity, unlike drawNormal and drawScaled, which use
            // alpha 180.
            drawCalendarFace(fc, new Rect(x2, y2, x2 + w, y2 + h2), 255, 1.0f);

            p.setStyle(Paint.Style.FILL_AND_STROKE);
            String label = getTruncatedLabel(p);
            applyTextColor(p);
            fc.drawText(label, x, y, p);
            frameCache[n] = frame;
        }
        return frameCache[n];
    }

    /**
     * Compares the current day and weekday text with what is shown and does nothing when both
     * match, so frequent calls are cheap.
     */
    public void refreshNewFlag() {
        Calendar c = Calendar.getInstance();
        String newDate = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String newWeek = PreferenceUtils.getWeekdayName(c.get(Calendar.DAY_OF_WEEK));
        if (!newDate.equals(dayOfMonth) || !newWeek.equals(weekdayName)) {
            dayOfMonth = newDate;
            weekdayName = newWeek;
            needsRedraw = true;
            // Cached rotated frames still hold the old date, so they are released before the view
            // is asked to redraw.
            recycleFrames();
            parentView.postInvalidate();
        }
    }

    /**
     * Draws the face and label enlarged by 10% at alpha 180, plus the delete marker and badge
     * where they apply.
     */
    @Override
    public void drawNormal(Canvas c, Rect inRect) {
        bounds = inRect;
        int t = textSize;
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(t * 1.1f);
        FontMetrics fm = p.getFontMetrics();
        float h = (float) Math.ceil(fm.descent - fm.ascent);
        // Face and text are scaled by 1.1, e.g. a 165 px icon is drawn at 181 px.
        int w = (int) (icon.getWidth() * 1.1f);
        int h2 = (int) (icon.getHeight() * 1.1f);

        int x = inRect.left + inRect.width() / 2;
        int y = inRect.top + (inRect.height() - h2 - (int) h) / 2 + h2 + (int) h / 2 + 20;

        int x2 = inRect.left + inRect.width() / 2 - w / 2;
        int y2 = inRect.top + (inRect.height() - h2 - (int) h) / 2;
        int cloneW = (int) (DisplayUtils.getBadgeSize() * 1.1f);
        int cloneH = (int) (DisplayUtils.getBadgeSize() * 1.1f);
        // The delete marker is centred horizontally on the face's left edge and overlaps its top
        // edge by two thirds of the marker's height.
        int cloneX = x2 - cloneW / 2;
        int cloneY = y2 - cloneH / 3;

        Matrix m = new Matrix();
        m.postScale(1.1f, 1.1f);
        m.postTranslate(x2, y2);
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setAlpha(180);
        drawCalendarFace(c, new Rect(x2, y2, x2 + w, y2 + h2), 180, 1.1f);
        p.setColor(Color.WHITE);
        p.setAlpha(180);
        String label = getTruncatedLabel(p);
        applyTextColor(p);
        c.drawText(label, x, y, p);
        // The delete marker is drawn only when the item is not of TYPE_WIDGET and its systemFlag
        // is not 1.
        if (type != TYPE_WIDGET && itemInfo.systemFlag != 1) {
            c.drawBitmap(deleteBitmap,
                    new Rect(0, 0, deleteBitmap.getWidth(),
                            deleteBitmap.getHeight()), new Rect(cloneX, cloneY,
                            cloneX + cloneW, cloneY + cloneH), null);
        }
        if (badgeCount > 0) {
            int badgeW = DisplayUtils.getBadgeSize();
            int badgeH = DisplayUtils.getBadgeSize();
            // Puts the badge circle's centre on the face's right edge, mirroring the delete marker
            // on the left.
            int badgeX = x2 + w - badgeW / 2;
            int badgeY = y2 - badgeH / 3;
            Paint pt = new Paint();
            pt.setColor(Color.RED);
            pt.setStyle(Paint.Style.FILL);
            c.drawCircle(badgeX + badgeW / 2, badgeY + badgeH / 2,
                    badgeW / 2, pt);
            Paint pt2 = new Paint();
            pt2.setTextSize(12);
            pt2.setAntiAlias(true);
            pt2.setTextAlign(Paint.Align.CENTER);
            pt2.setColor(Color.WHITE);
            pt2.setStyle(Paint.Style.STROKE);
            FontMetrics fm2 = pt2.getFontMetrics();
            float h_badge = (float) Math.ceil(fm2.descent - fm2.ascent);
            // Adding a third of the line height to the centre lowers the baseline so the digits
            // look vertically centred in the circle.
            c.drawText(String.valueOf(badgeCount), badgeX + badgeW / 2,
                    badgeY + badgeH / 2 + h_badge / 3, pt2);
        }
        // The hit area covers only the scaled face, not the label below it.
        hitRect.left = x2;
        hitRect.top = y2;
        hitRect.right = hitRect.left + w;
        hitRect.bottom = hitRect.top + h2;
    }

    /**
     * Sizes the face from DisplayUtils rather than from the `icon` bitmap, and draws it at full
     * opacity.
     */
    @Override
    public void drawIcon(Canvas c, Rect inRect, boolean showTitle) {
        bounds = inRect;
        int t = textSize;
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(t);
        FontMetrics fm = p.getFontMetrics();
        float h = (float) Math.ceil(fm.descent - fm.ascent);
        p.setColor(Color.WHITE);
        int w = DisplayUtils.getItemIconWidth();
        int h2 = DisplayUtils.getItemIconHeight();

        int x = inRect.left + inRect.width() / 2;
        int y = inRect.top + (inRect.height() - h2 - (int) h) / 2 + h2 + (int) h / 2 + 20;

        int x2 = inRect.left + inRect.width() / 2 - w / 2;
        int y2 = inRect.top + (inRect.height() - h2 - (int) h) / 2;

        drawCalendarFace(c, new Rect(x2, y2, x2 + w, y2 + h2), 255, 1.0f);

        // A highlighted tile gets a translucent black rounded rectangle over the face, using the
        // theme's icon corner radius.
        if (highlighted) {
            int r = DisplayUtils.getIconCornerRadius();
            Paint highlightPaint = new Paint();
            highlightPaint.setARGB(100, 0, 0, 0);
            c.drawRoundRect(new RectF(x2, y2, x2 + w, y2 + h2), r, r,
                    highlightPaint);
        }
        if (badgeCount > 0) {
            int badgeW = DisplayUtils.getBadgeSize();
            int badgeH = DisplayUtils.getBadgeSize();
            int badgeX = x2 + w - badgeW / 2;
            int badgeY = y2 - badgeH / 3;
            Paint pt = new Paint();
            pt.setColor(Color.RED);
            pt.setStyle(Paint.Style.FILL);
            c.drawCircle(badgeX + badgeW / 2, badgeY + badgeH / 2,
                    badgeW / 2, pt);
            Paint pt2 = new Paint();
            pt2.setTextSize(12);
            pt2.setAntiAlias(true);
            pt2.setTextAlign(Paint.Align.CENTER);
            pt2.setColor(Color.WHITE);
            pt2.setStyle(Paint.Style.FILL_AND_STROKE);
            FontMetrics fm2 = pt2.getFontMetrics();
            float h_badge = (float) Math.ceil(fm2.descent - fm2.ascent);
            c.drawText(String.valueOf(badgeCount), badgeX + badgeW / 2,
                    badgeY + badgeH / 2 + h_badge / 3, pt2);
            // When highlighted, the badge is darkened with the same alpha-100 black so it matches
            // the face.
            if (highlighted) {
                DisplayUtils.getIconCornerRadius();
                Paint highlightPaint = new Paint();
                highlightPaint.setARGB(100, 0, 0, 0);
                c.drawCircle(badgeX + badgeW / 2, badgeY + badgeH / 2,
                        badgeW / 2, highlightPaint);
            }
        }
        // The label is drawn only when showTitle is set; the hit area below stays the same either
        // way.
        if (showTitle) {
            String label = getTruncatedLabel(p);
            applyTextColor(p);
            c.drawText(label, x, y, p);
        }
        hitRect.left = x2;
        hitRect.top = y2;
        hitRect.right = hitRect.left + w;
        hitRect.bottom = hitRect.top + h2;
        animFrame = -1;
    }

    /**
     * Draws only the face, at alpha 180 and its natural size; no label, delete marker or badge is
     * drawn.
     */
    @Override
    public void drawScaled(Canvas c, Rect rect) {
        bounds = rect;
        // This filter is set on the caller's canvas and is not removed, so it stays in effect for
        // whatever the caller draws next.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int t = textSize;
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(t * 1.0f);
        FontMetrics fm = p.getFontMetrics();
        float h = (float) Math.ceil(fm.descent - fm.ascent);
        int w = (int) (icon.getWidth() * 1.0f);
        int h2 = (int) (icon.getHeight() * 1.0f);

        int x = rect.left + rect.width() / 2;
        int y = rect.top + (rect.height() - h2 - (int) h) / 2 + h2 + (int) h / 2 + 20;

        int x2 = rect.left + rect.width() / 2 - w / 2;
        int y2 = rect.top + (rect.height() - h2 - (int) h) / 2;

        Matrix m = new Matrix();
        m.postScale(1.0f, 1.0f);
        m.postTranslate(x2, y2);
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setAlpha(180);
        drawCalendarFace(c, new Rect(x2, y2, x2 + w, y2 + h2), 180, 1.0f);
        p.setColor(Color.WHITE);
        p.setAlpha(180);
        hitRect.left = x2;
        hitRect.top = y2;
        hitRect.right = hitRect.left + w;
        hitRect.bottom = hitRect.top + h2;
    }

}
