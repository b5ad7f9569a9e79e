// Stand-in for the AdMob ad request (AdRequest) and its Builder: it only holds what is set.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdRequest
{
	final List<String> testDevices;
	final Map<Class<?>, Bundle> extras;
	final boolean childDirected;

	AdRequest(Builder builder)
	{
		testDevices = new ArrayList<>(builder.testDevices);
		extras = new HashMap<>(builder.extras);
		childDirected = builder.childDirected;
	}

	public static final class Builder
	{
		final List<String> testDevices = new ArrayList<>();
		final Map<Class<?>, Bundle> extras = new HashMap<>();
		boolean childDirected;

		public Builder addTestDevice(String deviceId)
		{
			testDevices.add(deviceId);
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras)
		{
			this.extras.put(adapter, extras);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean childDirected)
		{
			this.childDirected = childDirected;
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(this);
		}
	}
}
