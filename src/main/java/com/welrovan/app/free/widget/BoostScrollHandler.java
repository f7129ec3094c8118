/*
 * Drives the boost gauge animation on the handler's thread by polling boostView's scroller through
 * self-posted messages. Message 1 sweeps percent down from startPercent, message 2 sweeps it up to
 * targetPercent, and messages 3 or 4 count finished steps. All state lives on boostView, and each
 * polling loop stops once running is false.
 */
package com.welrovan.app.free.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welrovan.app.free.PopBoostActivity;
import com.welrovan.app.free.R;

	class BoostScrollHandler extends Handler {
		final BoostView boostView;

		BoostScrollHandler(BoostView boostView) {
			this.boostView = boostView;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				if (boostView.parentView.isAnimating()) {
				}
				
				if (boostView.running) {
					if (!boostView.scroller.isFinished()) {
						if (boostView.scroller.computeScrollOffset()) {
							if (!boostView.parentView.isAnimating()) {
								int currX = boostView.scroller.getCurrX();
								// Counts down from startPercent as currX grows; e.g. startPercent
								// 60, scrollDistance 100 and currX 50 give 60 - 50*60/100 = 30.
								boostView.percent = boostView.startPercent - currX * boostView.startPercent / boostView.scrollDistance;
								boostView.dirty = true;
								boostView.parentView.postInvalidate();
							}															
						
							// Polling goes on every spacing ms even while parentView is animating,
							// so drawing resumes once the animation ends.
							boostView.handler.sendEmptyMessageDelayed(1, boostView.spacing);
						}
					} else {
						// A finished downward sweep reports one completed step through message 3.
						boostView.handler.sendEmptyMessage(3);
					}
				}
				
				break;
				
			case 2:
				if (boostView.running) {
					if (!boostView.scroller.isFinished()) {
						if (boostView.scroller.computeScrollOffset()) {
							if (!boostView.parentView.isAnimating()) {
								int currX = boostView.scroller.getCurrX();
								// Counts up toward targetPercent; e.g. currX 25, targetPercent 80
								// and scrollDistance 100 give 25*80/100 = 20.
								boostView.percent = currX * boostView.targetPercent / boostView.scrollDistance;
								boostView.dirty = true;
								boostView.parentView.postInvalidate();
							}
							
							boostView.handler.sendEmptyMessageDelayed(2, boostView.spacing);
						}
					} else {
						//Aleady Finished
						boostView.running = false;					
						// The popup text reports the released memory when some was freed,
						// otherwise the already-perfect string; it is passed to PopBoostActivity
						// under the "releasedMen" extra.
						String toastMessage = null;
						
						if(boostView.cleanResult.releasedMemory > 0) {
							toastMessage = String.format(boostView.context.getResources().getString(R.string.boost_finish), boostView.cleanResult.releasedMemory);
						} else {
							toastMessage = boostView.context.getResources().getString(R.string.boost_allready_perfect);
						}
						
						Intent intent = new Intent(boostView.context, PopBoostActivity.class);
						intent.putExtra("releasedMen", toastMessage);
						boostView.context.startActivity(intent);
						
						// Snaps to the exact target so the gauge ends on targetPercent even if the
						// last frames were skipped while parentView was animating.
						boostView.percent = boostView.targetPercent;
						boostView.subtitle = null;
						boostView.title = boostView.context.getResources().getString(R.string.item_boost_title);				
						boostView.refreshText();
						boostView.parentView.postInvalidate();
					}
				}
				
				break;
			
			case 3:
			case 4:
				boostView.finishedSteps++;
				// A restart needs two completions, e.g. one message 3 and one message 4, or two of
				// either; then restartScroll runs and the count goes back to 0.
				if (boostView.finishedSteps >= 2) {
					boostView.restartScroll();
					boostView.finishedSteps = 0;
				}
				
				break;	
			}
		}
	}
