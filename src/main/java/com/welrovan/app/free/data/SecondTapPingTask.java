package com.welrovan.app.free.data;

import com.welrovan.app.free.utils.HttpUtil;

class SecondTapPingTask implements Runnable
{
	final AdEventTask task;
	
	SecondTapPingTask(AdEventTask task) {
	
		this.task = task;
	}

	@Override
	public void run()
	{
		// Sends the ad's second tap URL, with the timestamp filled in.
		HttpUtil.httpGetWithAgent(task.userAgent, InmobiAdHelper.replaceTimestamp(task.ad.eventUrl8_2));
	}		
}
