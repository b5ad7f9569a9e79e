// Stand-in for the AdMob mediation adapter: only its class is used, as the key of request extras.
package com.google.ads.mediation.admob;

/**
 * Has none of the real adapter's methods.
 */
public final class AdMobAdapter
{
}
