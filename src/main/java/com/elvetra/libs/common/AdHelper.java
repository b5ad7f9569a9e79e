/*
 * Loads banner and interstitial ads unless the user has purchased or subscribed. loadBanner puts a
 * fresh banner into the given container and keeps it hidden until BannerAdListener reports a load.
 * showInterstitial works in two phases around the shared static interstitialAd: the first call
 * only creates it and starts loading, then returns false; later calls show it once it has loaded.
 * InterstitialListener reloads it after it is closed, or clears it after a failed load so the next
 * call starts over. Every request is built by createAdRequest.
 */
package com.elvetra.libs.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AppPrefs;

public class AdHelper
{
	/**
	 * Shared with InterstitialListener; null means the next showInterstitial call must create and
	 * load a new one.
	 */
	static InterstitialAd interstitialAd = null;
	
	public static AdView loadBanner(Activity activity, ViewGroup container)
	{
		if (container == null) return null;
		
		final String adUnitId = activity.getString(R.string.ad_banner);
		if (adUnitId == null) return null;
		
		// Hides the container's parent rather than just the container, so the surrounding frame
		// disappears too.
		if (AppPrefs.isPurchasedOrSubscribed(activity) || !AppUtils.isNetworkAvailable(activity) || adUnitId.equals(""))
		{
			((ViewGroup) container.getParent()).setVisibility(View.GONE);			
			return null;
		}

		AdView adView = new AdView(activity);
		adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
		adView.setAdUnitId(adUnitId);
		adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adView.setAdListener(new BannerAdListener(container));
		
		// Starts hidden, so nothing takes up space until a banner has actually loaded.
		container.setVisibility(View.GONE);
		container.removeAllViews();
		container.addView(adView);
		
		// Request failures are swallowed, and the banner is still returned, left hidden.
		try
		{
			AdRequest request = createAdRequest(activity.getPackageName());
			adView.loadAd(request);
		} catch(Exception ex){				
		}
		
		return adView;
	}
	
	public static boolean showInterstitial(Context context)
	{
		if (interstitialAd == null)
		{
			// A null context or a paying user leaves the field null, so each such call returns
			// false again.
			if (context != null && !AppPrefs.isPurchasedOrSubscribed(context))
			{
				try
				{
					interstitialAd = new InterstitialAd(context);								
					interstitialAd.setAdUnitId(context.getString(R.string.ad_full));
										
					AdRequest adRequest = createAdRequest(context.getPackageName());							        
					interstitialAd.loadAd(adRequest);
					
					interstitialAd.setAdListener(new InterstitialListener(context));
				}catch(Exception ex){
					// Any setup failure clears the field, so a later call retries creation from
					// scratch.
					interstitialAd = null;
				}
			}
			// Returns false even when loading has just started; the ad can only be shown on a
			// later call.
			return false;
		}
		
		boolean shown = false;
		try
		{
			// An ad that is still loading returns false without starting another load.
			if (interstitialAd.isLoaded())
			{
				interstitialAd.show();
				shown = true;

				AppPrefs.setOpenCount(context, 1);

				if (context != null)
				{
					SharedPreferences pref = context.getSharedPreferences("MY_REF_LONG", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					// Stores one more than the count AppPrefs reports for today, under
					// "COUNT_ADS_SHOWN" plus today's key, so each day gets its own entry.
					edit.putInt("COUNT_ADS_SHOWN" + AppUtils.getTodayKey(), 1 + AppPrefs.getAdsShownToday(context));
					edit.apply();
				}
			}			
		}catch(Exception ex){
			interstitialAd = null;
		}
				
		return shown;
	}
		
	public static AdRequest createAdRequest(String packageName)
	{
		Bundle ex1 = new Bundle();
		// Caps ad content at the "G" rating through the network extras bundle.
		ex1.putString("max_ad_content_rating", "G");
		
		AdRequest.Builder builder = new AdRequest.Builder();
		// Registered test devices receive test ads instead of live ones.
		builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		builder.addTestDevice("C6C66224E01A3A5E54D990C01126563B");
		builder.addTestDevice("CE5F232F8D3B16313DC320F05466C670");
		builder.addTestDevice("84652161B2AAADEB7C7E76AE79BBDF8F");
		builder.addTestDevice("A92BA5E1AA1CDC1B3875B7A2E2ADD0BA");
		builder.addTestDevice("D1A6F064ED0C1A0907F7557A70CAD0DC");
		builder.addTestDevice("3CD6DEA6A49C016EAF58FA701BC329EF");
		
		builder.addTestDevice("334B654C29380F74");
		
		builder.addNetworkExtrasBundle(AdMobAdapter.class, ex1);

		// A null package name gets the same builder settings, only without tagForChildDirectedTreatment(true).
		if (packageName == null) return builder.build();

		// Only this one package name is tagged for child-directed treatment.
		if (packageName.equals("com.elvetra.bibo"))  builder.tagForChildDirectedTreatment(true);
			
		return builder.build();
	}
}
