package com.google.android.gms.ads;

import android.content.Context;

import com.welrovan.app.free.AdLoadListener;

public final class InterstitialAd
{
  private final com.google.android.gms.ads.internal.client.o a;

  public InterstitialAd(Context paramContext)
  {
    this.a = new com.google.android.gms.ads.internal.client.o(paramContext);
  }

  public void show()
  {
    this.a.a();
  }

  public void setAdListener(AdListener paramAdListener)
  {
    // Every listener reaches the first overload. One that is also an internal.client.a is then
    // passed to the typed overload too, and a null listener is passed there as null.
    this.a.a(paramAdListener);
    if ((paramAdListener != null) && ((paramAdListener instanceof com.google.android.gms.ads.internal.client.a)))
    {
      this.a.a((com.google.android.gms.ads.internal.client.a)paramAdListener);
      return;
    }
    if (paramAdListener == null)
      this.a.a((com.google.android.gms.ads.internal.client.a)null);
  }

  public void loadAd(AdRequest paramRequest)
  {
    this.a.a(paramRequest.a());
  }

  public void a(AdLoadListener listener) {
    a.a(listener);
  }

  public void setAdUnitId(String adUnitId) {
    a.a(adUnitId);
  }

  public void a(boolean enabled) {
    a.a(enabled);
  }
}
