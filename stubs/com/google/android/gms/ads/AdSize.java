// Stand-in for the AdMob banner size (AdSize).
package com.google.android.gms.ads;

public final class AdSize
{
	/** Full-width banner. */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int width;
	final int height;

	AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
