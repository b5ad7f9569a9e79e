/*
 * Keeps AdHelper's shared interstitial ready. After the ad is closed, a new request loads it again
 * for this context's package. A failed load clears it, so AdHelper.showInterstitial creates a new
 * one on its next call. The other callbacks do nothing.
 */
package com.elvetra.libs.common;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

final class InterstitialListener extends AdListener
{
	final Context context;
	InterstitialListener(Context c){context = c;}
	
	@Override
	public void onAdClosed(){    	
		if (AdHelper.interstitialAd != null)
		{			
			AdRequest request = AdHelper.createAdRequest(context.getPackageName());
			AdHelper.interstitialAd.loadAd(request);
		}    	
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode){
		AdHelper.interstitialAd = null;
	}
	
	@Override
	public void onAdLeftApplication(){}
	@Override
	public void onAdOpened(){}
	@Override
	public void onAdLoaded(){}
	@Override
	public void onAdClicked(){}
	@Override
	public void onAdImpression(){}
}
