package com.welrovan.app.free;

import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts device details and the apps JSON to the report URL. The reply is not acted on.
 */
class ReportDeviceThread extends Thread {

    final Launcher launcher;

    ReportDeviceThread(Launcher launcher) {
        this.launcher = launcher;
    }

	@Override
	public void run() {
        String urlStr = ApiUrls.getReportDeviceUrl();

        String params[] = new String[] { "deviceId", "root", "system","version","network","ip","language","channel", "categoryinfo" };
        // Any state other than Wi-Fi, including no connection, is sent as "2/3/4G".
        String networkName = PreferenceUtils.isWifiConnected(launcher) ? "wifi" : "2/3/4G";
        
        // Order must match params index for index. buildAppsJson supplies the categoryinfo value.
        String paramsValue[] = new String[] { PreferenceUtils.getDeviceId(launcher), String.valueOf(PreferenceUtils.getRootState()),
        		PreferenceUtils.getSystemVersion(), PreferenceUtils.getVersionName(launcher), networkName, PreferenceUtils.getIpAddress(), PreferenceUtils.getLanguage(launcher),
        		ApiUrls.channel, launcher.buildAppsJson()};
        
        String result = HttpUtil.httpPostForm(urlStr, params, paramsValue);
        if (result != null) {
            try {
                // The response is only parsed, its content is not used
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
	}
}
