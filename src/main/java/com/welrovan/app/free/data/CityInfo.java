/*
 * A saved city plus the weather fields a page shows. The fields are filled after a fetch and read
 * by the weather page's bind.
 */
package com.welrovan.app.free.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A saved city with its weather. weatherData is the server's weather record for the city as JSON
 * text, null until fetched; the other weather fields are read from it.
 */
public class CityInfo extends LocationInfo {
	public String weatherData;
	/** Whole degrees Celsius as text. */
	public String temperature;
	public String condition;
	/**
	 * Null until weather has been fetched.
	 */
	public Bitmap weatherIcon;
	/**
	 * Starts empty rather than null, so a page can draw its graph before any fetch.
	 */
	public ArrayList<WeatherForecast> forecasts = new ArrayList<WeatherForecast>();
}
