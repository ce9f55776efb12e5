// Stand-in for the Facebook SDK: the access token of the account handed in to the login.
package com.facebook;

public class AccessToken {

    /**
     * Only written here; this stub has no getCurrentAccessToken to read it back, which the
     * Facebook SDK provides.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
