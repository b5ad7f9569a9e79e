/*
 * Stand-in for Play services' GoogleSignInOptions (not served): DEFAULT_SIGN_IN and its Builder. The stand-in
 * sign-in always hands back the email, id and profile, whatever is requested.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    /**
     * Has no requestIdToken or requestServerAuthCode, which the Play services builder offers.
     */
    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestId() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
