/*
 * Makes a soft drawable from a bitmap by shrinking it, averaging each pixel with its neighbours,
 * and letting filtered drawing scale it back up; a null bitmap gives null.
 */
package com.welrovan.app.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurred copy of a bitmap: scaled down by 8, box-blurred, and drawn stretched back (the filtering
 * smooths it further).
 */
public class BlurHelper {
	private static final int SCALE = 8;
	private static final int RADIUS = 2;

	public static Drawable blur(Bitmap source, Context context) {
		if (source == null) {
			return null;
		}
		// Each side is divided by SCALE and kept at least 1: a 100x30 source becomes 12x3, a 5x5
		// source becomes 1x1.
		int w = Math.max(1, source.getWidth() / SCALE);
		int h = Math.max(1, source.getHeight() / SCALE);
		// The copy is a mutable ARGB_8888 bitmap, which setPixels below needs and which fixes the
		// channel layout the loop unpacks.
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// A 5x5 window. Neighbours past an edge are clamped to the edge pixel, so n is
				// always 25 and edge pixels count several times.
				for (int dy = -RADIUS; dy <= RADIUS; dy++) {
					for (int dx = -RADIUS; dx <= RADIUS; dx++) {
						int px = Math.min(w - 1, Math.max(0, x + dx));
						int py = Math.min(h - 1, Math.max(0, y + dy));
						int c = pixels[py * w + px];
						a += c >>> 24;
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
				// Each channel is the integer mean; a sum is at most 25*255, so nothing overflows.
				out[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		small.setPixels(out, 0, w, 0, 0, w, h);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), small);
		drawable.setFilterBitmap(true);
		return drawable;
	}
}
