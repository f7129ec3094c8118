package com.welrovan.app.free.widget;

import android.os.Handler;
import android.os.Message;

class GraphicRedrawHandler extends Handler
{  
	final LineGraphicView owner;
	GraphicRedrawHandler(LineGraphicView owner){
		this.owner=owner;
	}
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Places points 0 through 4 on the handler's thread when the redraw message arrives.
        if (msg.what ==owner.redrawMessage) {
           for(int i=0;i<LineGraphicView.POINTS;i++){
        	   owner.placePoint(i);
           }
        }
    }
};
