/*
 * Stand-in for Play services' GoogleSignIn (not served): a() is getClient.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class a_2 {
    public static b_2 a(Activity activity, GoogleSignInOptions options) {
        return new b_2(activity);
    }
}
