package com.welrovan.app.free;

import android.util.Log;

import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches theme info, stores latestVersion for ThemeActivity and signals the UI handler.
 */
class CheckThemesThread extends Thread {

    final Launcher launcher;

    CheckThemesThread(Launcher launcher) {
        this.launcher = launcher;
    }

	@Override
	public void run() {
        String urlStr = ApiUrls.getCheckThemesUrl();
        Log.e(launcher.tag, "checkNewThemes url=" + urlStr);
        String result = HttpUtil.httpGet(urlStr);
        Log.e(launcher.tag, "checkNewThemes result=" + result);
        // A null reply skips everything, including the UI message.
        if (result != null) {
            try {
                JSONObject messageObject = new JSONObject(result);
                if (messageObject.has("data")) {
                	JSONObject dataObject = messageObject.getJSONObject("data");
                	if (dataObject != null) {
                		if (dataObject.has("latestVersion")) {
                			String latestVersion = dataObject.getString("latestVersion");
                			if (latestVersion != null) {
                				ThemeActivity.saveLatestVersion(latestVersion);
                			}
                		}
                		
                		// Message 8 is sent whenever a data object exists, even without
                		// latestVersion, so the UI may see the previous value.
                		launcher.uiHandler.sendEmptyMessage(8);
                	}
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
	}
}
