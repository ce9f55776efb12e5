// Stand-in for the Facebook SDK: initialisation has nothing to set up; the login goes through
// LoginButton and CallbackManager.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "Facebook stand-in ready for " + context.getPackageName());
    }
}
