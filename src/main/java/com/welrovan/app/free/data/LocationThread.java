package com.welrovan.app.free.data;

/**
 * Runs lookupGoogleLocation, which makes HTTP requests, on its own thread.
 */
class LocationThread extends Thread {
	final LocationHelper owner;

	LocationThread(LocationHelper locationHelper) {
		super();
		owner = locationHelper;
	}

	@Override
	public void run() {
		this.owner.lookupGoogleLocation();
	}
}
