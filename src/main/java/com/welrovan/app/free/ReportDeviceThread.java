package com.welrovan.app.free;

import com.welrovan.app.free.utils.AppUtils;
import com.welrovan.app.free.utils.HttpUtils;
import com.welrovan.app.free.utils.ServerConfig;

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
        String urlStr = ServerConfig.getReportDeviceUrl();

        String params[] = new String[] { "deviceId", "root", "system","version","network","ip","language","channel", "categoryinfo" };
        // Any state other than Wi-Fi, including no connection, is sent as "2/3/4G".
        String networkName = AppUtils.isWifiConnected(launcher) ? "wifi" : "2/3/4G";
        
        // Order must match params index for index. buildAppsJson supplies the categoryinfo value.
        String paramsValue[] = new String[] { AppUtils.getDeviceId(launcher), String.valueOf(AppUtils.getRootState()),
        		AppUtils.getSystemVersion(), AppUtils.getVersionName(launcher), networkName, AppUtils.getIpAddress(), AppUtils.getLanguage(launcher),
        		ServerConfig.channel, launcher.buildAppsJson()};
        
        String result = HttpUtils.post(urlStr, params, paramsValue);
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
