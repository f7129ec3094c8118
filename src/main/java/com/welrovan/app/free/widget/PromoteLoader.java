/*
 * Fetches a promoted app's description over HTTP, fills the holder's itemInfo, persists its
 * activity, package and download URL, and downloads its icon. The JSON is read as
 * root.data.data[0], with the fields update_time, name, activity, package, icon and url. If
 * update_time equals the stored market update time, only a last_update_market timestamp is saved.
 * Otherwise the icon is saved twice, once raw and once processed, and holder.updateWhat is posted
 * to holder.updateHandler. JSON and IO failures are printed and swallowed, so a failed run ends
 * without notifying the holder.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PromoteLoader implements Runnable{
    final MarketIconItem holder;
    final Context context;
    PromoteLoader(MarketIconItem aHolder, Context aContext) {
	    holder = aHolder;
	    context = aContext;
    }
	
	@Override
	public void run() {
		String url = ApiUrls.getPromoteUrl(context);
		
		Log.e("AdLoader", "apploader getpromote url = " + url);
		String app = HttpUtil.httpGet(url);
		Log.i("AdLoader", "apploader getpromote app = " + app);
		// A null response skips all parsing.
		if (app != null) try {
		    //parse data
		    JSONObject root = new JSONObject(app);
		    if(root.has("data")){
		    	JSONObject dataObj = root.getJSONObject("data");	    	
		    	if (dataObj.has("data")) {
			    JSONArray array = dataObj.getJSONArray("data");
			    // Only the first entry is used; an empty array throws a JSONException, which is
			    // caught below.
			    JSONObject obj = (JSONObject) array.get(0);
			    holder.itemInfo.description = obj.getString("update_time");
			    // description is assigned before the comparison, so even an unchanged entry
			    // overwrites it.
			    if(holder.itemInfo.description != null && holder.itemInfo.description.equals(ItemInfo.getMarketUpdateTime(context))){
				// Stores the check time as epoch milliseconds in string form.
				PreferenceUtils.putString(context, "last_update_market", ""+new Date().getTime());
			    }else{
				holder.itemInfo.title = obj.getString("name");
				holder.itemInfo.activityClass = obj.getString("activity");
				ItemInfo.saveMarketActivity(context, holder.itemInfo.activityClass);
				holder.itemInfo.marketPackage = obj.getString("package");
				ItemInfo.saveMarketPackage(context, holder.itemInfo.marketPackage);
				// summary holds the icon URL, the same one that is downloaded next.
				holder.itemInfo.summary = obj.getString("icon");
				holder.itemInfo.url = obj.getString("url");
				ItemInfo.saveMarketDownloadUrl(context, holder.itemInfo.url);

				URL mUrl = new URL(obj.getString("icon"));
				HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
				conn.setRequestMethod("GET");
				conn.setReadTimeout(10000);
				byte[] buffer = null;
				// 请求成功
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inStream = conn.getInputStream();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buff = new byte[1024];
					int len = 0;
					// Copies the body in 1 KB chunks until read returns -1 at the end of the
					// stream.
					while ((len = inStream.read(buff)) != -1) {
						outStream.write(buff, 0, len);
					}
					buffer = outStream.toByteArray();

					outStream.close();
					inStream.close();
				};
				// icon download failed
				if (buffer == null) {
					// The text fields set above stay changed, but the holder gets no update
					// message.
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				// The unprocessed icon goes to its own path, separate from the displayed one.
				MarketIconItem.saveBitmap(bitmap, MarketIconItem.getOriginIconPath());
				// An installed package gets the common background, and a missing one gets the
				// download mask; the result becomes itemInfo.icon.
				if(PreferenceUtils.isAppInstalled(context, ItemInfo.getMarketPackage(context))){
					holder.itemInfo.icon = MarketIconItem.saveBitmap(MarketIconItem.applyCommonBackground(bitmap), MarketIconItem.getMarketIconPath());
				}else{
					holder.itemInfo.icon = MarketIconItem.saveBitmap(MarketIconItem.applyDownloadMask(bitmap), MarketIconItem.getMarketIconPath());
				}
				// Sent only after the icon has been saved and itemInfo.icon replaced.
				holder.updateHandler.sendEmptyMessage(holder.updateWhat);
			    }
			}
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
