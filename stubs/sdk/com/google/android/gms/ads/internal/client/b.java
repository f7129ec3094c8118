package com.google.android.gms.ads.internal.client;

/**
 * Stand-in for the Google Mobile Ads SDK's internal ad request (not available here); it carries
 * nothing.
 */
public final class b {
}
