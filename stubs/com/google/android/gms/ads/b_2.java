// Stand-in for the AdMob ad listener (AdListener, scrambled name b_2): no ad service here.
package com.google.android.gms.ads;

public abstract class b_2
{
	/** Ad closed. */
	public void f(){}
	/** Ad failed to load. */
	public void g(int errorCode){}
	public void i(){}
	public void j(){}
	/** Ad loaded. */
	public void k(){}
	public void l(){}
	public void p(){}
}
