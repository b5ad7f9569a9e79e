// Stand-in for the AdMob banner view: no network; a request "loads" at once and tells the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	e adSize;
	String adUnitId;
	b_2 listener;
	d_2 lastRequest;

	public AdView(Context context)
	{
		super(context);
	}

	/** setAdSize */
	public void g(e size)
	{
		adSize = size;
	}

	/** setAdUnitId */
	public void h(String unitId)
	{
		adUnitId = unitId;
	}

	/** setAdListener */
	public void f(b_2 adListener)
	{
		listener = adListener;
	}

	/** loadAd */
	public void c(d_2 request)
	{
		lastRequest = request;
		if (listener == null) return;
		if (adUnitId == null || adUnitId.length() == 0) listener.g(1);
		else listener.k();
	}
}
