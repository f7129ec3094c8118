package com.google.android.gms.ads.internal.client;

/**
 * Stand-in for the Google Mobile Ads SDK's internal ad-click listener type (not available here).
 */
public interface a {
}
