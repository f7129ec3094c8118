package com.welrovan.app.free.widget;

class GraphicAnimationRunnable implements Runnable{
	final LineGraphicView owner;

	GraphicAnimationRunnable(LineGraphicView owner){
		this.owner=owner;
	}

	/**
	 * Polls every 3 ms until no redraw is pending, then hands the redraw to the handler thread.
	 */
	public void run(){
		while (owner.isRedrawPending()) {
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
