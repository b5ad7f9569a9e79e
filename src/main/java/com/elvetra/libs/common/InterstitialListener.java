package com.elvetra.libs.common;

import android.content.Context;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;

final class InterstitialListener extends b_2
{
	final Context context;
	InterstitialListener(Context c){context = c;}
	
	/**
	 * Loads a fresh request into the shared interstitial, if it still exists.
	 */
	@Override
	public void f(){    	
		if (AdHelper.interstitialAd != null)
		{			
			d_2 request = AdHelper.createAdRequest(context.getPackageName());
			AdHelper.interstitialAd.c(request);
		}    	
	}
	
	/**
	 * Clearing the shared instance makes the next showInterstitial call build a new one.
	 */
	@Override
	public void g(int errorCode){
		AdHelper.interstitialAd = null;
	}
	
	@Override
	public void i(){}
	@Override
	public void j(){}
	@Override
	public void k(){}
	@Override
	public void l(){}
	@Override
	public void p(){}
}
