// Stand-in for the AdMob ad request (AdRequest, scrambled name d_2) and its builder a_2: it only holds what is set.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class d_2
{
	final List<String> testDevices;
	final Map<Class<?>, Bundle> extras;
	final boolean childDirected;

	d_2(a_2 builder)
	{
		testDevices = new ArrayList<>(builder.testDevices);
		extras = new HashMap<>(builder.extras);
		childDirected = builder.childDirected;
	}

	public static final class a_2
	{
		final List<String> testDevices = new ArrayList<>();
		final Map<Class<?>, Bundle> extras = new HashMap<>();
		boolean childDirected;

		/** addTestDevice */
		public a_2 c(String deviceId)
		{
			testDevices.add(deviceId);
			return this;
		}

		/** addNetworkExtrasBundle */
		public a_2 b(Class<?> adapter, Bundle extras)
		{
			this.extras.put(adapter, extras);
			return this;
		}

		/** tagForChildDirectedTreatment */
		public a_2 i(boolean childDirected)
		{
			this.childDirected = childDirected;
			return this;
		}

		/** build */
		public d_2 d()
		{
			return new d_2(this);
		}
	}
}
