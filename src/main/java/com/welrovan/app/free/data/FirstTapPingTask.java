/*
 * Runnable that sends one HTTP GET for an ad event, using the user agent and ad held by the given
 * AdEventTask.
 */
package com.welrovan.app.free.data;

import com.welrovan.app.free.utils.HttpUtil;

class FirstTapPingTask implements Runnable
{
	final AdEventTask task;
	
	FirstTapPingTask(AdEventTask task) {
	
		this.task = task;
	}

	@Override
	public void run()
	{
		// Sends the ad's first tap URL, with the timestamp filled in.
		HttpUtil.httpGetWithAgent(task.userAgent, InmobiAdHelper.replaceTimestamp(task.ad.eventUrl8_1));
	}		
}
