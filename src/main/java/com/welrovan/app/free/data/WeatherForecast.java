package com.welrovan.app.free.data;

/**
 * One forecast day: temperatures in whole degrees Celsius as text, and the drawable of its
 * condition.
 */
public class WeatherForecast {
	public String date;
	public String minTemperature;
	public String maxTemperature;
	public int iconResId;
}
