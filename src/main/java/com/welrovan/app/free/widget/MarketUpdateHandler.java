/*
 * Applies a finished market update on the handler's thread when the message code matches the
 * owner's updateWhat. It pushes itemInfo's current title and icon into the view, saves the item
 * and redraws. It then stores the current time under the key that MarketIconItem.checkUpdate reads
 * to space out its loads.
 */
package com.welrovan.app.free.widget;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welrovan.app.free.utils.PreferenceUtils;

import java.util.Date;

class MarketUpdateHandler extends Handler {
	final MarketIconItem owner;
	
	MarketUpdateHandler(MarketIconItem owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (msg.what == owner.updateWhat) {
			owner.setTitle(owner.itemInfo.title);
			owner.setIcon(owner.itemInfo.icon);
			
			com.welrovan.app.free.data.ItemInfo.saveItem(owner.context, owner.itemInfo);
			
			owner.invalidateBounds();
			
			PreferenceUtils.putString(owner.context, "last_update_market", "" + new Date().getTime()); 
			// The server's update_time of the applied entry, which PromoteLoader compares next time.
			PreferenceUtils.putString(owner.context, com.welrovan.app.free.data.ItemInfo.KEY_MARKET_UPDATE_TIME, owner.itemInfo.description);
			
			Log.i("icon", "UPDATE_MARKET_SUCCESS!!!!");
		}
	}
}
