// Stand-in for the Facebook SDK: reads the login activity's result (request code REQUEST_CODE,
// String extras "name", "email", "id") and reports it to the callback the LoginButton registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.google.firebase.auth.AccountRegistry;

public class CallbackManager {

    public static final int REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        String email = data == null ? null : data.getStringExtra("email");
        // Unlike the Facebook SDK, success here depends on a non-empty email extra in the result;
        // RESULT_OK without one goes to onError.
        if (resultCode == Activity.RESULT_OK && email != null && !email.isEmpty()) {
            String id = data.getStringExtra("id");
            String token = AccountRegistry.issue("facebook.com", data.getStringExtra("name"), email, null);
            AccessToken accessToken = new AccessToken(token, id == null ? "" : id);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook login returned no account"));
        }
        return true;
    }
}
