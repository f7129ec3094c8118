/*
 * Runs on its own thread and sends the tracking ping for one ad event. The chosen URL first gets
 * its timestamp filled in by replaceTimestamp, then it is fetched with the given user agent. Event
 * 8 starts a separate thread for each tap URL that is set, and hands each thread this task.
 */
package com.welrovan.app.free.data;

import com.welrovan.app.free.utils.HttpUtil;

/**
 * Pings the tracking URLs for event 120, 18 or 8; any other value does nothing.
 * userAgent is the one passed to trackEventUrl.
 */
final class AdEventTask implements Runnable
{
	final int eventType;
	final String userAgent;
	final NativeAd ad;
	
	AdEventTask(int eventType, String userAgent, NativeAd ad) {
		
		this.eventType = eventType;
		this.userAgent = userAgent;
		this.ad = ad;
	}

	@Override
	public void run()
	{
		if(eventType == 120)
		{
			HttpUtil.httpGetWithAgent(userAgent, InmobiAdHelper.replaceTimestamp(ad.eventUrl120));
		}			
		else if(eventType == 18)
		{
			HttpUtil.httpGetWithAgent(userAgent, InmobiAdHelper.replaceTimestamp(ad.eventUrl18));
		}			
		else if(eventType == 8)
		{
			// The three tap URLs are checked independently, so any subset of them can fire, each
			// on its own thread.
			if(ad.eventUrl8_1 != null)
			{
				new Thread(new FirstTapPingTask(this)).start();
			}					
			
			if(ad.eventUrl8_2 != null)
			{
				new Thread(new SecondTapPingTask(this)).start();
			}
			
			if(ad.eventUrl8_3 != null)
			{
				new Thread(new ThirdTapPingTask(this)).start();
			}					
		}
	}		
}
