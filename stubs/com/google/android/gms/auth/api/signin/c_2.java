/*
 * Stand-in for Play services' GoogleSignInResult (not served): a() is getSignInAccount, p() getStatus.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class c_2 {
    private final GoogleSignInAccount account;
    private final Status status;

    public c_2(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public GoogleSignInAccount a() {
        return account;
    }

    public Status p() {
        return status;
    }
}
