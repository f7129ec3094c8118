package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request builder (not available here): a() builds the
 * request.
 */
public final class f {
	public d a() {
		return new d();
	}
}
