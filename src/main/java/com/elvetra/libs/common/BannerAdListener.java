package com.elvetra.libs.common;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.b_2;

/**
 * loadBanner leaves the container GONE, and only k() makes it visible. The other callbacks leave
 * it hidden.
 */
final class BannerAdListener extends b_2
{
	final ViewGroup container;
	BannerAdListener(ViewGroup c){this.container = c;}	
	
	@Override
	public void f(){}
	
	@Override
	public void k(){
		this.container.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void j(){}
	@Override
	public void l(){}
	
	@Override
	public void g(int errorCode){}
}
