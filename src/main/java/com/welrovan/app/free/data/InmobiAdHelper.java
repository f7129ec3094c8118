/*
 * Talks to the ad server and sends tracking pings. fetchAds builds the request with
 * buildRequestJson, posts it to ApiUrls.getAdUrl through HttpUtil.httpPostJson, and turns the
 * reply into NativeAd objects with parseAds. It returns null when the post gives null, and it
 * blocks the calling thread. trackEventUrl starts an AdEventTask thread, which passes each URL
 * through replaceTimestamp before fetching it.
 */
package com.welrovan.app.free.data;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InmobiAdHelper
{
	private static String tag = "InmobiHelper";
	/**
	 * Read once, when the class is first loaded.
	 */
	private static Context appContext = LaucherApplication.getInstance();
	
	/**
	 * Returns null when the lookup throws, which sends buildRequestJson down its o1 branch.
	 */
	private static String getAdvertisingId()
	{
		String id = null;
		try
		{
			id = AdvertisingIdHelper.getInstance(appContext).getAdvertisingId();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return id;
	}
	
	public static String getUserAgent(Context context)
	{
		// A throwaway WebView is created only to read its default user agent string.
		WebView webview = new WebView(context);
		webview.layout(0, 0, 0, 0);
		return webview.getSettings().getUserAgentString();
	}
	
	public static String buildRequestJson(String userAgent, String appId, String packageName, int adCount)
	{
		String id = getAdvertisingId();
		String json = "";
		// With an id, the device object carries it as gpid; otherwise it carries o1 from
		// getDeviceId. The id is looked up a second time inside.
		if(id != null)
		{
			// Values are joined in as they are. For example, adCount 3 gives "ext":{"ads":3}
			// inside imp.
			json = "{"
					+ "\"app\":{"
					+ "\"id\":\"" + appId + "\","
					+ "\"bundle\":\"" + packageName + "\"},"
					+ "\"imp\":{"
					+ "\"native\":{\"layout\":\"0\"},"
					+ "\"secure\":\"0\","
					+ "\"trackertype\":\"url_ping\","
					+ "\"ext\":{\"ads\":" + adCount + "}},"
					/// DEVICE OBJECT
					+ "\"device\":{\"gpid\":\"" + getAdvertisingId() + "\","
					+ "\"ua\":\"" + userAgent + "\","
					+ "\"ip\":\"203.0.113.10\"},"

					///// AD REQUEST EXTENSION
					+ "\"ext\":{\"responseformat\":\"json\"}"
					+ "}";
		}
		else
		{
			json = "{"
					+ "\"app\":{"
					+ "\"id\":\"" + appId + "\","
					+ "\"bundle\":\"" + packageName + "\"},"
					+ "\"imp\":{"
					+ "\"native\":{\"layout\":\"0\"},"
					+ "\"secure\":\"0\","
					+ "\"trackertype\":\"url_ping\","
					+ "\"ext\":{\"ads\":" + adCount + "}},"
					/// DEVICE OBJECT
					+ "\"device\":{\"o1\":\"" + getDeviceId() + "\","
					+ "\"ua\":\"" + userAgent + "\","
					+ "\"ip\":\"203.0.113.10\"},"

					///// AD REQUEST EXTENSION
					+ "\"ext\":{\"responseformat\":\"json\"}"
					+ "}";
		}
		
        Log.e(tag, json);
        
        return json;
	}
	
	public static void trackEventUrl(final String userAgent, final NativeAd ad, final int eventType) {
	
		new Thread(new AdEventTask(eventType, userAgent, ad)).start();
	}
	
	private static String getDeviceId()
	{
		return ApiUrls.getDeviceId();
	}
	
	/**
	 * Only URLs containing one of the three hosts and "$TS" change: every "$TS" becomes the
	 * current time in milliseconds. All other URLs come back unchanged.
	 */
	static String replaceTimestamp(String baseUrl)
	{
		if(baseUrl.contains("au.w.inmobi.com")
				|| baseUrl.contains("et.w.inmobi.com")
				|| baseUrl.contains("c.w.inmobi.com"))
		{
			if(baseUrl.contains("$TS"))
			{
				return baseUrl.replace("$TS", "" + new Date(System.currentTimeMillis()).getTime());
			}
		}
		
		return baseUrl;
	}
	
    public static ArrayList fetchAds(String userAgent, String appId, String packageName, int adCount)
    {
    	ArrayList ads = null;
    	
    	String json = buildRequestJson(userAgent, appId, packageName, adCount);
        String result = HttpUtil.httpPostJson(userAgent, ApiUrls.getAdUrl(), json);
        if(result != null)
        {
        	Log.e(tag, result);
        	ads = parseAds(result);
        }
        
        return ads;
    }
    
    /**
     * Each entry in data.ads carries pubContent, which is Base64-encoded JSON. title, landingURL
     * and icon are required; description, cta and screenshots are optional. A missing required key
     * throws a JSONException, which is caught: ads parsed before it are kept and the rest are
     * dropped. The returned list is never null.
     */
    private static ArrayList parseAds(String result)
    {
    	ArrayList ads = new ArrayList();
    	
    	try
		{
			JSONObject object = new JSONObject(result);
			
			JSONObject data = object.getJSONObject("data");
			JSONArray inmobi_ar = data.getJSONArray("ads");
			// The value is not kept; getString throws when requestId is missing, so such a reply
			// yields an empty list.
			data.getString("requestId");
			
			for(int i = 0; i < inmobi_ar.length(); i++)
			{
				NativeAd inmobi = new NativeAd();
				
				JSONObject array_object = (JSONObject) inmobi_ar.get(i);
				
				String pubContent = array_object.getString("pubContent");
				// Flag 0 is Base64.DEFAULT; the decoded bytes become a String in the platform
				// charset.
				pubContent = new String(Base64.decode(pubContent, 0));

				Log.e(tag, pubContent);

				JSONObject content = new JSONObject(pubContent);
				inmobi.title = content.getString("title");
				if(content.has("description"))
				{
					inmobi.description = content.getString("description");
				}
				
				inmobi.landingUrl = content.getString("landingURL");
				if(content.has("cta"))
				{
					inmobi.cta = content.getString("cta");
				}
				
				JSONObject icon = content.getJSONObject("icon");
				inmobi.iconWidth = icon.getString("width");
				inmobi.iconHeight = icon.getString("height");
				inmobi.iconUrl = icon.getString("url");
				inmobi.iconAspectRatio = icon.getString("aspectRatio");
				
				if(content.has("screenshots"))
				{
					JSONObject screenshot = content.getJSONObject("screenshots");
					inmobi.screenshotsWidth = screenshot.getString("width");
					inmobi.screenshotsHeight = screenshot.getString("height");
					inmobi.screenshotsUrl = screenshot.getString("url");
					inmobi.screenshotsAspectRatio = screenshot.getString("aspectRatio");	
				}
				
				inmobi.landingPage = array_object.getString("landingPage");
				
				JSONObject eventTracking = array_object.getJSONObject("eventTracking");
				
				// All four event entries are required, and events 1, 18 and 120 keep only their
				// first URL.
				JSONObject event1 = eventTracking.getJSONObject("1");
				JSONObject event8 = eventTracking.getJSONObject("8");
				JSONObject event18 = eventTracking.getJSONObject("18");
				JSONObject event120 = eventTracking.getJSONObject("120");
				
				inmobi.eventUrl1 = event1.getJSONArray("urls").get(0).toString();
				
				// Up to three tap URLs are kept; fewer leave the later fields null, which
				// AdEventTask checks before pinging.
				JSONArray onTapUrls = event8.getJSONArray("urls");
				if(onTapUrls.length() > 0)
				{
					inmobi.eventUrl8_1 = onTapUrls.get(0).toString();
				}
				
				if(onTapUrls.length() > 1)
				{
					inmobi.eventUrl8_2 = onTapUrls.get(1).toString();
				}
				
				if(onTapUrls.length() > 2)
				{
					inmobi.eventUrl8_3 = onTapUrls.get(2).toString();
				}
				
				inmobi.eventUrl18 = event18.getJSONArray("urls").get(0).toString();
				inmobi.eventUrl120 = event120.getJSONArray("urls").get(0).toString();
				
				ads.add(inmobi);
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
    	
    	return ads;
    }
}
