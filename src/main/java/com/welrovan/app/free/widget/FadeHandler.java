/*
 * Drives a Touch3DLayer on the handler's thread: message 1 fades its background in by re-posting
 * itself and then shows the menu, and message 20 hides and empties the layer.
 */
package com.welrovan.app.free.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class FadeHandler extends Handler {

	final Touch3DLayer layer;
	
	FadeHandler(Touch3DLayer layer) {
		this.layer = layer;
	}
	
	@Override
	public void handleMessage(Message msg) {
    	super.handleMessage(msg);

    	if (msg.what == 1) {
    		if (layer.backgroundAlpha < 255) {
        		layer.getBackground().setAlpha(layer.backgroundAlpha);
            	// Starting from 0, the messages set alpha 0, 10, … 250, which is 26 messages; the
            	// value then becomes 260 and the else branch sets 255.
            	layer.backgroundAlpha = layer.backgroundAlpha + 10;
            	
            	layer.handler.sendEmptyMessageDelayed(1, 5);
        	} else {
            	layer.getBackground().setAlpha(255);

            	layer.showMenu();
        	}
    	} 
    	else if (msg.what == 20) {
    		// Alpha goes back to 0 so the next fade starts from transparent, and the children are
    		// removed, so the menu views must be built again before the next show.
    		layer.setVisibility(View.GONE);
            
    		layer.getBackground().setAlpha(0);
    		
    		layer.backgroundAlpha = 0;

            if (layer.menuLayout != null) {
            	layer.menuLayout.clearAnimation();
            }
            
            layer.removeAllViews();
    	}
	}
}
