package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.client.b;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request (not available here); a() gives the internal
 * request that internal.client.o loads.
 */
public final class d {
	private final b request = new b();

	d() {
	}

	public b a() {
		return request;
	}
}
