package com.welrovan.app.free;

/**
 * Stand-in for an outside ad SDK's task handle (not available here): names the placement.
 */
public class LaunchTask {
	public final String placementId;

	public LaunchTask(String placementId) {
		this.placementId = placementId;
	}
}
