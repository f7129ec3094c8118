package com.welrovan.app.free.data;

import com.welrovan.app.free.utils.HttpUtil;

class ThirdTapPingTask implements Runnable
{
	final AdEventTask task;
	
	ThirdTapPingTask(AdEventTask task) {
	
		this.task = task;
	}

	@Override
	public void run()
	{
		// Sends the ad's third tap URL, with the timestamp filled in.
		HttpUtil.httpGetWithAgent(task.userAgent, InmobiAdHelper.replaceTimestamp(task.ad.eventUrl8_3));
	}		
}
