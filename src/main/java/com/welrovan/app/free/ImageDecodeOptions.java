/*
 * Immutable target width and height in pixels. If either is zero or negative, the decoder keeps
 * full size.
 */
package com.welrovan.app.free;

/**
 * Target size a loaded picture is down-sampled to (never below it).
 */
class ImageDecodeOptions {
	final int width;
	final int height;

	ImageDecodeOptions(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
