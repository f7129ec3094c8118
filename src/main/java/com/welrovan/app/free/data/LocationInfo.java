package com.welrovan.app.free.data;

/**
 * City and country names as read from or saved to preferences.
 */
public class LocationInfo {
	public String city;
	public String country;
}
