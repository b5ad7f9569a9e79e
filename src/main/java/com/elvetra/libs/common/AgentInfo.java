/*
 * Builds a browser-style User-Agent string from the OS release name and the device model.
 */
package com.elvetra.libs.common;

import android.os.Build;

/**
 * The User-Agent header the app's own HTTP requests send.
 */
public final class AgentInfo
{
	public static String getUserAgent()
	{
		return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
