/*
 * Runnable that sends one blocking GET for a stored click URL.
 */
package com.welrovan.app.free.utils;

final class AdClickTask implements Runnable {
	final String url;
	
	AdClickTask(String realUrl) {
		url = realUrl;
	}
	
	public void run() {
		HttpUtil.httpGet(url);
	}
}
