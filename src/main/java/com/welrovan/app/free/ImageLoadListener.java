/*
 * One method that receives the URL, the decoded bitmap or null, and the request's callback.
 */
package com.welrovan.app.free;

import android.graphics.Bitmap;

/**
 * Hands a loaded picture on to the request's callback. ImageLoader is its own listener;
 * setListener(null) stops every later delivery.
 */
interface ImageLoadListener {
	void onImageLoaded(String url, Bitmap bitmap, ImageLoadCallback callback);
}
