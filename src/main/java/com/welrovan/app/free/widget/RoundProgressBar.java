/*
 * Draws a full track ring, an arc over it sweeping clockwise from the top by progress/max of a
 * turn, and the percent in the middle, all sized from the smaller side of the view.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring with the percent in its middle. setProgress may be called from any
 * thread; the redraw is posted to the UI thread.
 */
public class RoundProgressBar extends View {

	private final int max = 100;
	/**
	 * volatile because setProgress may write it on another thread while onDraw reads it on the UI
	 * thread.
	 */
	private volatile int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Values are clamped to 0..max.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The stroke is a twelfth of the smaller side, and the radius leaves one stroke width
		// inside the edge: size 120 gives stroke 10 and radius 50.
		float stroke = size / 12f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size / 2f - stroke;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.rgb(172, 172, 172));
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.rgb(144, 221, 34));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The sweep starts at -90 degrees, the top: progress 25 gives 90 degrees, a quarter turn
		// clockwise.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 5f);
		// The text is a fifth of the size, and its baseline sits size/15 below the centre so the
		// digits sit near the middle.
		canvas.drawText(progress + "%", cx, cy + size / 15f, paint);
	}
}
