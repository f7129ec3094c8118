/*
 * Both calls carry the touch position, so the release also reports the final pulled distance.
 */
package com.welrovan.app.free;

/**
 * Told about a pull-down on the desktop pages: showOverlay while the finger pulls (with the pulled
 * distance), hideOverlay on release.
 */
public interface OverlayListener {
	void showOverlay(int touchPos);

	void hideOverlay(int touchPos);
}
