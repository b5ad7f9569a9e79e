// Stand-in for the AdMob interstitial (InterstitialAd): no network; a request
// "loads" at once and tells the listener, show() tells it the ad was closed.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd
{
	final Context context;
	String adUnitId;
	AdListener listener;
	boolean loaded;
	int requests;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String unitId)
	{
		adUnitId = unitId;
	}

	public void setAdListener(AdListener adListener)
	{
		listener = adListener;
	}

	public void loadAd(AdRequest request)
	{
		requests++;
		loaded = adUnitId != null && adUnitId.length() > 0;
		if (listener == null) return;
		// An empty or unset unit id fails with 1, the SDK's ERROR_CODE_INVALID_REQUEST; any other
		// id loads with no network.
		if (loaded) listener.onAdLoaded();
		else listener.onAdFailedToLoad(1);
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/** The stand-in has nothing to display, so the ad opens and closes at once. */
	public void show()
	{
		if (!loaded) return;
		loaded = false;
		if (listener != null)
		{
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
