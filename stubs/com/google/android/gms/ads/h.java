// Stand-in for the AdMob interstitial (InterstitialAd, scrambled name h): no network; a request
// "loads" at once and tells the listener, show() tells it the ad was closed.
package com.google.android.gms.ads;

import android.content.Context;

public final class h
{
	final Context context;
	String adUnitId;
	b_2 listener;
	boolean loaded;
	int requests;

	public h(Context context)
	{
		this.context = context;
	}

	/** setAdUnitId */
	public void f(String unitId)
	{
		adUnitId = unitId;
	}

	/** setAdListener */
	public void d(b_2 adListener)
	{
		listener = adListener;
	}

	/** loadAd */
	public void c(d_2 request)
	{
		requests++;
		loaded = adUnitId != null && adUnitId.length() > 0;
		if (listener == null) return;
		if (loaded) listener.k();
		else listener.g(1);
	}

	/** isLoaded */
	public boolean b()
	{
		return loaded;
	}

	/** show: the stand-in has nothing to display, so the ad opens and closes at once. */
	public void i()
	{
		if (!loaded) return;
		loaded = false;
		if (listener != null)
		{
			listener.j();
			listener.f();
		}
	}
}
