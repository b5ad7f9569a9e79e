// Stand-in for the AdMob banner view: no network; a request "loads" at once and tells the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	AdSize adSize;
	String adUnitId;
	AdListener listener;
	AdRequest lastRequest;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize size)
	{
		adSize = size;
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
		lastRequest = request;
		if (listener == null) return;
		// Called before loadAd returns, on the caller's thread, where the SDK calls back after a
		// network load.
		if (adUnitId == null || adUnitId.length() == 0) listener.onAdFailedToLoad(1);
		else listener.onAdLoaded();
	}
}
