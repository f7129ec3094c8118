package com.google.android.gms.ads.internal.client;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.welrovan.app.free.AdLoadListener;

/**
 * Stand-in for the Google Mobile Ads SDK's internal interstitial manager (not available here):
 * loading never gets an ad, and the ad listener is told so (a()); show does nothing.
 */
public final class o {
	private final Context context;
	private AdListener adListener;
	private a clickListener;
	private AdLoadListener loadListener;
	private String adUnitId;
	private boolean immersive;

	public o(Context context) {
		this.context = context;
	}

	/** Shows the loaded ad: there never is one. */
	public void a() {
	}

	public void a(AdListener listener) {
		adListener = listener;
	}

	public void a(a listener) {
		clickListener = listener;
	}

	public void a(b request) {
		if (adListener != null) {
			adListener.a();
		}
	}

	public void a(AdLoadListener listener) {
		loadListener = listener;
	}

	public void a(String id) {
		adUnitId = id;
	}

	public void a(boolean enabled) {
		immersive = enabled;
	}
}
