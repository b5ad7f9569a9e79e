// Stand-in for the AdMob SDK initialiser (MobileAds.initialize): records the app id, no network.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds
{
	static String appId;

	public static void initialize(Context context, String appId)
	{
		MobileAds.appId = appId;
	}
}
