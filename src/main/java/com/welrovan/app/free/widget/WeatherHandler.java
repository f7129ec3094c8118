/*
 * Passes message code 4, the code WeatherWidget.onTap gives to requestUpdate, on to updateWeather,
 * and ignores every other code.
 */
package com.welrovan.app.free.widget;

import android.os.Handler;
import android.os.Message;

class WeatherHandler extends Handler {
	final WeatherWidget weather;

	WeatherHandler(WeatherWidget weather) {
		this.weather = weather;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 4:
			weather.updateWeather();
			break;
		}
	}
}
