// Stand-in for Firebase Auth: wraps a Google id token as a credential (the access token is unused).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /**
     * accessToken is ignored, unlike Firebase.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
