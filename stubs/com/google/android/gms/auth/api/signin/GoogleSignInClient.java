/*
 * Stand-in for Play services' GoogleSignInClient (not served): getSignInIntent opens the stand-in
 * sign-in screen, internal.SignInHubActivity; signOut has nothing to do, as nothing is kept.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class);
    }

    /**
     * Returns nothing, where Play services' signOut returns a Task<Void>.
     */
    public void signOut() {
    }
}
