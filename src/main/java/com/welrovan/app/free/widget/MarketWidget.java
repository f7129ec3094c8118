/*
 * Desktop tile that opens WebActivity when tapped outside editing mode and records a click event.
 * Construction sets the themed market icon and title, copies the icon into itemInfo and saves that
 * item, so every new instance writes the item again.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.content.Intent;

import com.welrovan.app.free.R;
import com.welrovan.app.free.WebActivity;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.DisplayUtils;

public class MarketWidget extends DesktopItem {
    protected static String TAG = MarketWidget.class.getSimpleName();

    public MarketWidget(Context context, com.welrovan.app.free.data.ItemInfo item) {
        super(context, item);

        initMarket(context);

    }

    private void initMarket(Context context) {
        this.maskWidth = DisplayUtils.getMaskWidth();
        this.maskHeight = DisplayUtils.getMaskHeight();
        this.icon = ThemeManager.getInstance().getThemedBitmap(R.drawable.icon_market);
        this.setTitle(context.getString(R.string.v8_market));
        itemInfo.icon = this.icon;
        com.welrovan.app.free.data.ItemInfo.saveItem(context, this.itemInfo);
    }

    @Override
    public void onTap(int absoluteX, int absoluteY) {
    	// A tap while editing does nothing here.
    	if (!callback.isEditing()) {
    		context.startActivity(new Intent(context,
    				WebActivity.class));
    		AdStatistic.recordEvent("OSMARKET_CLICK");
    	}
    }

}
