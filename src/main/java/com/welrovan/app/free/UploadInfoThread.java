package com.welrovan.app.free;

import android.util.Log;

import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts screen, RAM, extra and default-home details on its own thread. Only an "OK" message in the
 * JSON reply records the report time.
 */
class UploadInfoThread extends Thread {

    final Launcher launcher;

    UploadInfoThread(Launcher launcher) {
        this.launcher = launcher;
    }

	@Override
	public void run() {
        String urlStr = ApiUrls.getUploadInfoUrl();
        
        String params[] = new String[] {"screen", "ram", "extra", "default_home"};
        // Values must stay in the same order as params, because the two arrays are paired by
        // index.
        String paramsValue[] = new String[] {PreferenceUtils.getScreenInfo(launcher.getApplicationContext()), "" + PreferenceUtils.getTotalRam(), PreferenceUtils.getExtraInfo(launcher),
        		PreferenceUtils.getDefaultLauncherPackage(launcher)};
           
        Log.e(launcher.tag, "uploadInfo url=" + urlStr);
        String result = HttpUtil.httpPostForm(urlStr, params, paramsValue);
        Log.e(launcher.tag, "uploadInfo result=" + result);
        if (result != null) {
            try {
                JSONObject messageObject = new JSONObject(result);
                if (messageObject.has("message")) {
                	String message = messageObject.getString("message");
                    // Any other message, a missing key or unparseable JSON leaves the report time
                    // unchanged.
                    if ("OK".equals(message)) {
                    	launcher.saveReportTime();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
	}
}
