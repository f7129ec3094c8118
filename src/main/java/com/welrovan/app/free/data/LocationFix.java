/*
 * Last-known coordinates and provider name; provider stays null when no provider had a location.
 */
package com.welrovan.app.free.data;

class LocationFix {
	double latitude;
	double longitude;
	String provider;
	final LocationHelper owner;

	LocationFix(LocationHelper locationHelper) {
		owner = locationHelper;
		provider = null;
	}
}
