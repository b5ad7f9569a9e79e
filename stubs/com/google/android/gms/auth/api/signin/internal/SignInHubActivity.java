/*
 * Stand-in for Play services' Google sign-in screen (not served): answers at once with the account that the
 * system property "signin.account" names ("id,name,email[,photo url]"), else with a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("signin.account", "");
        if (account.isEmpty()) {
            setResult(RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        } else {
            String[] parts = (account + ",,,").split(",", -1);
            setResult(RESULT_OK, new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount",
                    new GoogleSignInAccount(parts[0], parts[1], parts[2], parts[3].isEmpty() ? null : parts[3])));
        }
        finish();
    }
}
