/*
 * Not a Google API: the app's own purchase and preference record, which the callers reach under this
 * package name. Products are recorded only by the billing flow (x); nothing else marks one as bought.
 */
package com.google.android.gms.ads.p;

import android.content.Context;

public class a_2 {

    /** Whether the product is recorded as bought. */
    public static boolean r(Context context, String sku) {
        return context.getSharedPreferences("BIBO_PREF", Context.MODE_PRIVATE).getBoolean(sku, false);
    }

    /** Records the product as bought. */
    public static void x(Context context, String sku) {
        y(context, sku, true);
    }

    /** The price cached by the billing screen, or "" before it was read. */
    public static String n(Context context, String sku) {
        return context.getSharedPreferences("MY_REF", Context.MODE_PRIVATE).getString(sku + "_price", "");
    }

    /** Stores a boolean in BIBO_PREF. */
    public static void y(Context context, String key, boolean value) {
        context.getSharedPreferences("BIBO_PREF", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /** Stand-in for Play services' ApiExceptionUtil.fromStatus, which the sign-in screen reaches under this name. */
    public static com.google.android.gms.common.api.ApiException m(com.google.android.gms.common.api.Status status) {
        // Always a plain ApiException; Play services' fromStatus gives a ResolvableApiException
        // when the status carries a resolution.
        return new com.google.android.gms.common.api.ApiException(status);
    }
}
