// Stand-in for Google Sign-In: the sign-in options (accepted; the stand-in always returns the
// account's email and an id token).
package com.google.android.gms.auth.api.signin;

/**
 * The server client id is ignored here, unlike the real builder.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
