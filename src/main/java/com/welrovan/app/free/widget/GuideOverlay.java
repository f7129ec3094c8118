/*
 * Full-screen frame that dims the screen around two rounded holes and shows a tip view beside each
 * one. showStep1 and showStep2 record each hole's rectangle and place its tip above it. showStep1
 * also starts a chain of fades: GuideStep1Listener fades in step 2, and GuideStep2Listener then
 * calls FloatingWindow.startGuidingService. onDraw draws both rectangles, so both show methods are
 * expected to have run before the overlay is drawn. Touches are neither consumed nor intercepted,
 * so they reach the views underneath.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.app.free.R;
import com.welrovan.app.free.utils.DisplayUtils;

public class GuideOverlay extends FrameLayout {

	LayoutInflater inflater;
	
	/**
	 * Tip views are inflated and added once, then stay INVISIBLE until their fade starts.
	 */
	View step1View;
	View step2View;
	
	/**
	 * Hole rectangles are created on the first show call and overwritten in place on later calls.
	 */
	RectF step1Rect;
	RectF step2Rect;
	
	public GuideOverlay(Context context) {
		super(context);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// a view group skips onDraw by default, and the dimmed layer is drawn there
		setWillNotDraw(false);
		
		step1View = inflater.inflate(R.layout.set_guiding_step_1, null, false);
		// Adding the view gives it FrameLayout.LayoutParams, which showStep1 casts and edits to
		// place the tip.
		this.addView(step1View);
		step1View.setVisibility(View.INVISIBLE);
		
		step2View = inflater.inflate(R.layout.set_guiding_step_2, null, false);
		this.addView(step2View);
		step2View.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides only the tips; the rectangles remain, so onDraw still draws the dim layer and its
	 * holes.
	 */
	public void hideSteps() {
		if (step1View != null) {
			step1View.setVisibility(View.INVISIBLE);
		}
		if (step2View != null) {
			step2View.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showStep1(int x, int y, int width, int height) {
		if (step1Rect == null) {
			step1Rect = new RectF();
		}
		step1Rect.left = x;
		step1Rect.right = step1Rect.left + width;
		
		step1Rect.top = y;
		step1Rect.bottom = step1Rect.top + height;
		
		// An UNSPECIFIED measure gives the tip's natural size, which is needed to set it just
		// above the hole.
		step1View.measure(FrameLayout.MeasureSpec.UNSPECIFIED, FrameLayout.MeasureSpec.UNSPECIFIED);
		int realWidth = step1View.getMeasuredWidth();
		int realHeight = step1View.getMeasuredHeight();

		
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) step1View.getLayoutParams();
		// The tip's bottom meets the hole's top, and its left edge sits a quarter width in from
		// the hole's left edge; for x = 100 and width = 80 that is 100 + 40 - 20 = 120.
		p.topMargin = y - realHeight;
		p.leftMargin = x + width/2 - width/4;
		
		ImageView iconView = (ImageView) step1View.findViewById(R.id.bg);
		iconView.setImageResource(R.drawable.step_1_bg);
		
		TextView tipsView = (TextView)step1View.findViewById(R.id.text);
		String tips = "\"" + FloatingWindow.pendingTitle + "\"";
		tipsView.setText(String.format(getResources().getString(R.string.set_home_first), tips));
		tipsView.setWidth(DisplayUtils.getStepOneTipWidth() - 40);
		
		int screenWidth = DisplayUtils.getScreenWidth();
		// When the hole starts in the right half of the screen, the tip is pinned to the right
		// edge and uses the second background image.
		if (x >= screenWidth/2) {
			p.leftMargin = screenWidth - realWidth;
			iconView.setImageResource(R.drawable.step_1_bg_2);
		}
		 
		// Only step 1 fades in here; step 2 appears when this fade ends, 1500 ms later.
		this.fadeInStep1();
	}
	
	public void fadeInStep1() {
		// Fades from transparent to opaque over 1500 ms. Fill-after keeps the tip opaque once the
		// fade ends, and the listener then starts step 2.
		AnimationSet as = new AnimationSet(true);
		AlphaAnimation am = new AlphaAnimation(0, 1);
		am.setDuration(1500);
		as.addAnimation(am);
		as.setFillAfter(true);
		
		as.setAnimationListener(new GuideStep1Listener(this));
		
    	step1View.setVisibility(View.VISIBLE);
    	step1View.startAnimation(as);
	}
	
	public void showStep2(int x, int y, int width, int height) {
		if (step2Rect == null) {
			step2Rect = new RectF();
		}
		step2Rect.left = x;
		step2Rect.right = step2Rect.left + width;
		
		step2Rect.top = y;
		step2Rect.bottom = step2Rect.top + height;
		
		step2View.measure(FrameLayout.MeasureSpec.UNSPECIFIED, FrameLayout.MeasureSpec.UNSPECIFIED);
		int realWidth = step2View.getMeasuredWidth();
		int realHeight = step2View.getMeasuredHeight();

		
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) step2View.getLayoutParams();
		// The step 2 tip reaches 20 pixels down into the hole and starts at the hole's horizontal
		// centre. It only sets position and text; it stays invisible until fadeInStep2 runs at the
		// end of step 1's fade.
		p.topMargin = y - realHeight + 20;
		p.leftMargin = x + width/2;
		
		TextView tipsView = (TextView)step2View.findViewById(R.id.text);
		String tips = "\"" + FloatingWindow.pendingMessage + "\"";
		tipsView.setText(String.format(getResources().getString(R.string.set_home_then), tips));
		tipsView.setWidth(DisplayUtils.getStepTwoTipWidth() - 20);
	}
	
	public void fadeInStep2() {
		// Uses the same 1500 ms fade as step 1; when it ends, GuideStep2Listener starts the
		// guiding service.
		AnimationSet as = new AnimationSet(true);
		AlphaAnimation am = new AlphaAnimation(0, 1);
		am.setDuration(1500);
		as.addAnimation(am);
		as.setFillAfter(true);
		
		as.setAnimationListener(new GuideStep2Listener(this));
		
    	step2View.setVisibility(View.VISIBLE);
    	step2View.startAnimation(as);
	}
	
	@Override
    protected void onDraw(Canvas canvas)
    {
        // Builds a new paint on every draw: black at alpha 180 with the XOR transfer mode, shared
        // by the holes and the screen rectangle.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        paint.setXfermode(xfermode);
        paint.setAlpha(180);
        
        // The holes are drawn before the full-screen rectangle, so the XOR mode combines the two
        // inside the holes.
        canvas.drawRoundRect(step1Rect, 20, 20, paint);
        canvas.drawRoundRect(step2Rect, 20, 20, paint);
        
        // The dim layer spans the screen size from DisplayUtils, not this view's measured size.
        int width = DisplayUtils.getScreenWidth();
        int height = DisplayUtils.getScreenHeight();
        canvas.drawRect(new Rect(
        		0,
        		0, 
        		width, 
        		height), 
    		paint);
        
        // Draws the tip views over the dim layer from inside onDraw.
        super.dispatchDraw(canvas);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches to the views beneath the overlay.
		return false;
	}


	@Override
	public boolean onInterceptTouchEvent (MotionEvent event) {
		// Never intercepts, so child views still get their own touches.
		return false;
	}
}
