/*
 * Wraps one manager object, created from the context, and forwards every public call to one of its
 * overloads; the wrapper keeps no other state. Listeners, the ad unit id and the flag pass
 * straight through, while loadAd forwards what request.a() returns.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.welrovan.app.free.AdLoadListener;

public final class InterstitialAd
{
  /**
   * Created once in the constructor and never replaced, so every call reaches the same instance.
   */
  private final com.google.android.gms.ads.internal.client.o manager;

  public InterstitialAd(Context context)
  {
    this.manager = new com.google.android.gms.ads.internal.client.o(context);
  }

  public void show()
  {
    this.manager.a();
  }

  public void setAdListener(AdListener adListener)
  {
    // Every listener reaches the first overload. One that is also an internal.client.a is then
    // passed to the typed overload too, and a null listener is passed there as null.
    this.manager.a(adListener);
    if ((adListener != null) && ((adListener instanceof com.google.android.gms.ads.internal.client.a)))
    {
      this.manager.a((com.google.android.gms.ads.internal.client.a)adListener);
      return;
    }
    if (adListener == null)
      this.manager.a((com.google.android.gms.ads.internal.client.a)null);
  }

  public void loadAd(AdRequest request)
  {
    // A null request throws NullPointerException here, before anything is forwarded.
    this.manager.a(request.a());
  }

  public void a(AdLoadListener listener) {
    manager.a(listener);
  }

  public void setAdUnitId(String adUnitId) {
    manager.a(adUnitId);
  }

  public void a(boolean enabled) {
    manager.a(enabled);
  }
}
