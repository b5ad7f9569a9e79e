// Stand-in for the AdMob banner size (AdSize, scrambled name e).
package com.google.android.gms.ads;

public final class e
{
	/** Full-width banner. */
	public static final e l = new e(-1, 50);

	final int width;
	final int height;

	e(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
