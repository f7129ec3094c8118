package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (not available here): no ad is ever loaded,
 * so a() (load failed) is the only callback the stand-ins make; b() is the opened/click callback.
 */
public abstract class AdListener {
	public void a() {
	}

	public void b() {
	}
}
