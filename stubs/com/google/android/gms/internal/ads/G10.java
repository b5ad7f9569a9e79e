// Stand-in for the AdMob SDK initialiser (internal class G10): records the app id, no network.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class G10
{
	private static final G10 instance = new G10();

	String appId;

	public static G10 e()
	{
		return instance;
	}

	/** initialize(context, appId, settings) */
	public void d(Context context, String appId, Object settings)
	{
		this.appId = appId;
	}
}
