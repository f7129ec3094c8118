package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.client.b;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder (not available here); a()
 * gives the internal request that internal.client.o loads.
 */
public final class AdRequest {
	private final b request = new b();

	AdRequest() {
	}

	public b a() {
		return request;
	}

	/** Makes the request (build()). */
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
