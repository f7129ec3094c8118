/*
 * Draws up to five forecast days as two labelled lines, one for high and one for low temperatures.
 * setForecast copies the days into fixed arrays, converts the unit, sets the accessibility
 * description and starts a GraphicAnimationRunnable for this view. placePoint maps one day to
 * screen coordinates, and onSizeChanged runs it for every slot again when the size changes. onDraw
 * reads only the first count entries, so these arrays are the state shared by setForecast,
 * placePoint and drawing.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.welrovan.app.free.data.WeatherForecast;

import java.util.List;

/**
 * The forecast graph: one column per day (up to five), a line through the highest and one through
 * the lowest temperatures, each point labelled, the day under its column. Points are placed by
 * placePoint on the redraw handler, after any redraw already queued has run.
 */
public class LineGraphicView extends View {
	/**
	 * Capacity of every per-day array; longer forecasts are cut to their first five days.
	 */
	static final int POINTS = 5;
	/**
	 * Code carried by redraw messages on the handler; isRedrawPending checks for it.
	 */
	final int redrawMessage = 1;
	final Handler redrawHandler = new GraphicRedrawHandler(this);
	/**
	 * drawLine draws smooth cubic segments for Curve and straight segments for any other value.
	 */
	GraphicType type = GraphicType.Curve;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Number of valid entries in the arrays below, from 0 to POINTS; entries past it may hold an
	 * older forecast and are never drawn.
	 */
	private int count;
	private final String[] days = new String[POINTS];
	private final int[] max = new int[POINTS];
	private final int[] min = new int[POINTS];
	private final String[] maxLabels = new String[POINTS];
	private final String[] minLabels = new String[POINTS];
	/**
	 * Filled by placePoint; a slot not yet placed keeps 0 or its earlier position.
	 */
	private final float[] xs = new float[POINTS];
	private final float[] maxYs = new float[POINTS];
	private final float[] minYs = new float[POINTS];

	public LineGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		// The stroke is 3 dp and the text 14 sp, so both keep their size across screen densities
		// and, for text, the font scale.
		linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** Shows the first days of the forecast, in °F when fahrenheit is set, else in °C. */
	public void setForecast(List<WeatherForecast> forecast, boolean fahrenheit) {
		// An empty list gives count 0, and onDraw then draws nothing.
		count = Math.min(POINTS, forecast.size());
		StringBuilder description = new StringBuilder();
		for (int i = 0; i < count; i++) {
			WeatherForecast f = forecast.get(i);
			days[i] = f.date;
			// The raw value is read as Celsius; parseInt throws NumberFormatException on anything
			// that is not a plain integer.
			max[i] = toUnit(Integer.parseInt(f.maxTemperature), fahrenheit);
			min[i] = toUnit(Integer.parseInt(f.minTemperature), fahrenheit);
			maxLabels[i] = max[i] + (fahrenheit ? "\u2109" : "\u2103");
			minLabels[i] = min[i] + (fahrenheit ? "\u2109" : "\u2103");
			// The description reads "day min-max" for each day, with ", " between days and none
			// after the last.
			description.append(days[i]).append(' ').append(minLabels[i]).append('-')
					.append(maxLabels[i]).append(i < count - 1 ? ", " : "");
		}
		setContentDescription(description);
		// The new values are not positioned here; placement is left to the started runnable and
		// the redraw handler.
		new Thread(new GraphicAnimationRunnable(this)).start();
	}

	private static int toUnit(int celsius, boolean fahrenheit) {
		// Converts to Fahrenheit and truncates toward zero: 20 gives 68, -1 gives 30.2 and so 30,
		// and -18 gives -0.4 and so 0.
		return fahrenheit ? (int) (celsius * 1.8 + 32) : celsius;
	}

	/** True while an earlier redraw is still waiting on the handler. */
	boolean isRedrawPending() {
		return redrawHandler.hasMessages(redrawMessage);
	}

	/** Places point i of both lines in the current size; frames past the last day are empty. */
	void placePoint(int i) {
		// Callers may pass every index up to POINTS; slots past the last day are ignored.
		if (i >= count) {
			return;
		}
		// Both lines share one scale, built from the highest maximum and the lowest minimum across
		// all days.
		int hi = Integer.MIN_VALUE;
		int lo = Integer.MAX_VALUE;
		for (int k = 0; k < count; k++) {
			hi = Math.max(hi, max[k]);
			lo = Math.min(lo, min[k]);
		}
		float text = textPaint.getTextSize();
		// Leaves two text heights above the plot for the high labels and three below it for the
		// low labels and the day names.
		float top = text * 2;
		float bottom = getHeight() - text * 3;
		// Kept at least 1 so that a flat forecast (hi == lo) does not divide by zero; all its
		// points then sit on the bottom.
		float range = Math.max(1, hi - lo);
		// Centres day i in a column of width/count: width 500, count 5 and i 2 give 500 * 2.5 / 5
		// = 250.
		xs[i] = getWidth() * (i + 0.5f) / count;
		// Maps lo..hi linearly onto bottom..top. With text 14 and height 400, top is 28 and bottom
		// 358; for lo 10 and hi 20, a value of 15 lands at 358 - 330 * 5 / 10 = 193.
		maxYs[i] = bottom - (bottom - top) * (max[i] - lo) / range;
		minYs[i] = bottom - (bottom - top) * (min[i] - lo) / range;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Positions depend on width and height, so every slot is placed again; indices from count
		// upward return at once.
		for (int i = 0; i < POINTS; i++) {
			placePoint(i);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (count == 0) {
			return;
		}
		// High labels sit half a text height above their point and low labels one and a half below
		// it, so neither covers the dot.
		drawLine(canvas, maxYs, maxLabels, 0xFFFFA726, -textPaint.getTextSize() / 2);
		drawLine(canvas, minYs, minLabels, 0xFF4FC3F7, textPaint.getTextSize() * 1.5f);
		for (int i = 0; i < count; i++) {
			// All day names share one baseline, half a text height above the bottom edge.
			canvas.drawText(days[i], xs[i], getHeight() - textPaint.getTextSize() / 2, textPaint);
		}
	}

	private void drawLine(Canvas canvas, float[] ys, String[] labels, int color, float labelOffset) {
		Path path = new Path();
		// With count 1 the path has no segments, and only the dot and label are drawn.
		path.moveTo(xs[0], ys[0]);
		for (int i = 1; i < count; i++) {
			if (type == GraphicType.Curve) {
				// Both control points lie at the horizontal midpoint, at the previous and next
				// heights, so the curve leaves and enters each point level.
				float midX = (xs[i - 1] + xs[i]) / 2;
				path.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
			} else {
				path.lineTo(xs[i], ys[i]);
			}
		}
		linePaint.setColor(color);
		canvas.drawPath(path, linePaint);
		for (int i = 0; i < count; i++) {
			// The dot radius is 1.5 stroke widths; it is drawn with the stroke paint, so it is a
			// ring in the line's colour.
			canvas.drawCircle(xs[i], ys[i], linePaint.getStrokeWidth() * 1.5f, linePaint);
			canvas.drawText(labels[i], xs[i], ys[i] + labelOffset, textPaint);
		}
	}
}
