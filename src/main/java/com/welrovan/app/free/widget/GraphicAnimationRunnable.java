package com.welrovan.app.free.widget;

class GraphicAnimationRunnable implements Runnable{
	final LineGraphicView owner;

	GraphicAnimationRunnable(LineGraphicView owner){
		this.owner=owner;
	}

	/**
	 * Polls every 3 ms until the animation stops, then hands the redraw to the handler thread.
	 */
	public void run(){
		while (owner.isAnimating()) {
			try {
				Thread.sleep(3);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.redrawHandler.sendEmptyMessage(owner.redrawMessage);
	}
};
