package com.welrovan.app.free;

/**
 * Stand-in for the Facebook-style banner SDK's ad task handle (not available here): names the
 * placement being loaded.
 */
public class CallableTask {
	public final String placementId;

	public CallableTask(String placementId) {
		this.placementId = placementId;
	}
}
