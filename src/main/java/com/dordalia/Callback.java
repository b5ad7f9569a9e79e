package com.dordalia;

/**
 * Single-method callback with no arguments; onDone reports completion only.
 */
public  interface Callback {
	/**
	 * Callback with a single action run through the onDone method
	 */
    public void onDone();
}
