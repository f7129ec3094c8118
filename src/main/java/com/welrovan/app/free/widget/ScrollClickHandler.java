package com.welrovan.app.free.widget;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ScrollClickHandler extends Handler
{
	AppPage owner;
	
	ScrollClickHandler(AppPage owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
	    super.handleMessage(msg);
	    switch (msg.what)
	    {
	    default:
	    	break;
	    // Message 2 redraws when the page animation advanced, then steps an active fling. A
	    // finished scroller clears flinging.
	    case 2: 
	    if ( owner.updateAnimation()) {
	    	owner.invalidate();
	    }
	    if (owner.flinging)
	    {
	    	if (!owner.scroller.isFinished()) {
	    		if (owner.scroller.computeScrollOffset()) {
	    			int i = owner.scroller.getCurrX();
	    			owner.scrollToX(i);
	    		}
	    	} else {
	    		owner.flinging = false;
	    	}
	    }
	    break;
	    // Message 5 carries the tap point under "clickx"/"clicky". After the click it
	    // schedules message 10 in 500 ms.
	    case 5:
	    	int x = msg.getData().getInt("clickx");
	    	int y = msg.getData().getInt("clicky");
	    	Log.e("click","single click111");
	    	owner.onSingleClick(x,y);
	    	owner.handler.sendEmptyMessageDelayed(10, 500);
	    	break;
	    // Message 11 is a press held still (arg1, arg2 = the point).
	    case 11:
	    	owner.onLongPress(msg.arg1, msg.arg2);
	    }
	}
}
