/*
 * Background thread that fetches the inner-app list and stores the wallpaper entry in preferences.
 * WallpaperHelper.updateWallpaperInfo starts it, and getWallpaperPackage reads the package it
 * writes. The reply must hold a data.data array.
 */
package com.welrovan.app.free.data;

import android.util.Log;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WallpaperInfoUpdater extends Thread
{
    @Override
	public void run()
    {
    	String url = ApiUrls.getInnerAppInfoUrl();
    	Log.e(WallpaperHelper.tag, "updateInnerAppInfo url=" + url);
    	
    	try
        {
    		String result = HttpUtil.httpGet(url);
    		Log.e(WallpaperHelper.tag, "updateInnerAppInfo result=" + result);
    		if(result != null)
    		{
    			JSONObject info = new JSONObject(result);

    			// Without a top-level data key, the thread ends quietly.
    			if(!info.has("data"))
    			{
    				return;
    			}
    			
    			JSONObject data = info.getJSONObject("data");
    			// getJSONObject and getJSONArray throw rather than return null, so a missing or
    			// wrong-typed key ends in the JSONException catch.
    			if(data == null)
    			{
    				return;
    			}
    			
    			JSONArray data_arr = data.getJSONArray("data");
    			if(data_arr == null)
    			{
    				return;
    			}
				
    			for(int i = 0; i < data_arr.length(); i++)
        		{
    				JSONObject item = data_arr.getJSONObject(i);
    				
    				// Every item needs all four keys; a missing one throws and stops processing of
    				// the remaining items.
    				final String icon_id = item.getString("icon_id");
    				final String packageName = item.getString("package");
    				final String activity = item.getString("activity");
    				final String wallpaperUrl = item.getString("url");
    				
    				// Only entries with icon_id "9001" are stored. If several match, the last one
    				// wins, since each writes the same three keys.
    				if(icon_id.equals("9001"))
    				{
    					LaucherApplication context = LaucherApplication.getInstance();
    					PreferenceUtils.putString(context, "wallpaper_pkg", packageName);
    					PreferenceUtils.putString(context, "wallpaper_activity", activity);
    					PreferenceUtils.putString(context, "wallpaper_url", wallpaperUrl);
    				}
        		}
    		}
		}
        catch (JSONException e)
        {
        	e.printStackTrace();
        }
    }    		
}
