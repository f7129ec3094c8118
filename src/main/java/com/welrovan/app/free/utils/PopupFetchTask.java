/*
 * Background fetch of the popup switch: a GET to the popup config URL whose JSON boolean at
 * data.data.popup is written into HttpUtil.popupEnabled.
 */
package com.welrovan.app.free.utils;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class PopupFetchTask implements Runnable {
	public void run() {
		try {
			HttpClient client = new DefaultHttpClient();
			// Goes straight through the Apache client, so unlike HttpUtil.httpGet no common
			// parameters are added.
			HttpGet request = new HttpGet(ApiUrls.getPopupConfigUrl());
			
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(),"utf-8");
				// Only a 200 reply is parsed; a missing key, a non-boolean value or any network
				// error is logged and leaves popupEnabled unchanged.
				HttpUtil.popupEnabled = new JSONObject(result).getJSONObject("data")
												.getJSONObject("data").getBoolean("popup");
			}  
		} catch (Exception e) { 
			Log.e("Constant", e.toString());
		}
	}
}
