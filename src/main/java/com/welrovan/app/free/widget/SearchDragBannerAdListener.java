/*
 * Reacts to banner ad callbacks for the drag view. a does nothing. b records an ad event and saves
 * the current date in preferences under ad_banner_last_click_time, the same key the search page
 * uses.
 */
package com.welrovan.app.free.widget;

import com.google.android.gms.ads.AdListener;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

class SearchDragBannerAdListener extends AdListener {

	final SearchPageDragView view;
	
	SearchDragBannerAdListener(SearchPageDragView view){
		this.view = view;
	}
	
	@Override
	public void a(){
		
	}
	
	@Override
	public void b(){	
		AdStatistic.recordEvent("AD_SEARCH_BANNER");
		
		long now = System.currentTimeMillis();
        // Only year, month and day are kept, so a later call on the same day overwrites the value
        // with the same string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = format.format(new Date(now));
        PreferenceUtils.putString(view.getContext(),
                "ad_banner_last_click_time", formattedDate);
	}
}
