package com.elvetra.libs.common;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

/**
 * loadBanner leaves the container GONE, and only onAdLoaded() makes it visible. The other callbacks leave
 * it hidden.
 */
final class BannerAdListener extends AdListener
{
	final ViewGroup container;
	BannerAdListener(ViewGroup c){this.container = c;}	
	
	@Override
	public void onAdClosed(){}
	
	@Override
	public void onAdLoaded(){
		this.container.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAdOpened(){}
	@Override
	public void onAdClicked(){}
	
	@Override
	public void onAdFailedToLoad(int errorCode){}
}
