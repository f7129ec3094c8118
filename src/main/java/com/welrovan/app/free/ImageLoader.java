/*
 * Queues each request on a single-thread executor, which downloads the bytes, decodes them at the
 * callback's target size and posts the bitmap to the main looper. Delivery goes through the
 * listener field, which by default is this object and forwards to the callback. Clearing the
 * listener drops pending deliveries and shuts the executor down, and after that loadImage returns
 * at once.
 */
package com.welrovan.app.free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL on one background thread, in the order asked, and delivers each result to
 * its callback on the UI thread with the same URL string.
 */
class ImageLoader implements ImageLoadListener {
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile, so a change made by setListener is seen by the worker and main threads.
	 */
	private volatile ImageLoadListener listener = this;

	void setListener(ImageLoadListener listener) {
		this.listener = listener;
		if (listener == null) {
			// shutdownNow discards queued requests and interrupts the running one; the executor is
			// never recreated.
			executor.shutdownNow();
		}
	}

	void loadImage(final String url, final ImageLoadCallback callback) {
		if (url == null || callback == null || listener == null) {
			return;
		}
		callback.onLoadStart();
		// Read on the caller's thread before queuing, then used on the worker thread.
		final ImageDecodeOptions options = callback.getOptions();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(download(url), options);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Read once into a local, so a listener cleared between the check and the
						// call cannot lead to a call on null.
						ImageLoadListener l = listener;
						if (l != null) {
							l.onImageLoaded(url, bitmap, callback);
						}
					}
				});
			}
		});
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap, ImageLoadCallback callback) {
		callback.onImageLoaded(url, bitmap);
	}

	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 gives null, which decode turns into a null bitmap for the
			// callback.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decode(byte[] data, ImageDecodeOptions options) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (options != null && options.width > 0 && options.height > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			// Keeps doubling while halving again would leave both sides at or above the target.
			// For example, 4000x3000 with target 900x600 goes 1 to 2 to 4 (1000x750) and stops,
			// because 8 would give 500x375.
			while (opts.outWidth / (sample * 2) >= options.width
					&& opts.outHeight / (sample * 2) >= options.height) {
				sample *= 2;
			}
			// A fresh Options clears inJustDecodeBounds, so the second decode reads pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
