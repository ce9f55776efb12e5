// Stand-in for Google Sign-In: the sign-in intent and the reading of its result. The account comes
// from the result intent (String extras "name", "email" and optional "photo_url"); no fixed user.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.AccountRegistry;

public final class Auth {

    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {

        /** Action of the intent the app starts for result to pick a Google account. */
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

        /**
         * The client is ignored here, unlike Google Sign-In, whose intent carries the sign-in
         * options the client was built with.
         */
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra("email");
            if (email == null || email.isEmpty()) {
                return new GoogleSignInResult(null);
            }
            String name = data.getStringExtra("name");
            String photoUrl = data.getStringExtra("photo_url");
            String idToken = AccountRegistry.issue("google.com", name, email, photoUrl);
            return new GoogleSignInResult(new GoogleSignInAccount(idToken, name, email));
        }
    }
}
