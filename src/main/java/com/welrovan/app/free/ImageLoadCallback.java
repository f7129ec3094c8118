/*
 * Per-request callback: onLoadStart and getOptions run on the caller's thread before queuing, and
 * onImageLoaded runs later on the main thread.
 */
package com.welrovan.app.free;

import android.graphics.Bitmap;

/**
 * Receives the result of one ImageLoader request on the UI thread. The bitmap is null when the
 * picture could not be loaded.
 */
interface ImageLoadCallback {
	void onLoadStart();

	void onImageLoaded(String url, Bitmap bitmap);

	/** Target decode size, or null to decode at full size. */
	ImageDecodeOptions getOptions();
}
