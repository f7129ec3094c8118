package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (not available here). Callbacks: a() = the
 * ad failed to load (the only one the stand-ins call), b() = the ad was opened.
 */
public abstract class AdListener extends a {
}
