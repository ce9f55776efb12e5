/*
 * Works out what the account views show from the stored account fields. Every getter checks the
 * signed-in flag first, so a signed-out device shows the guest name, no email and the bundled
 * avatar even if old values remain. resetAccount overwrites those fields with guest values and
 * leaves the signed-in flag as it is.
 */
package com.dordatro.shoppy.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.preferences.AppPreferences;

/**
 * The account as the drawer header and the profile show it; signed out, a guest with no email.
 */
public class AccountHelper {

    public static String getDisplayName(AppPreferences prefs, Resources resources) {
        return prefs.isUserSignedIn() ? prefs.getUserName() : resources.getString(R.string.guest);
    }

    public static String getAccountEmail(AppPreferences prefs) {
        return prefs.isUserSignedIn() ? prefs.getUserEmail() : "";
    }

    public static Bitmap getAccountAvatar(AppPreferences prefs, Resources resources) {
        // The decoded Base64 picture replaces the bundled avatar only when the user is signed in
        // and a picture was stored.
        if (prefs.isUserSignedIn() && prefs.getUserImage() != null) {
            return BitmapUtil.decode(prefs.getUserImage());
        }
        return BitmapFactory.decodeResource(resources, R.drawable.ic_avatar);
    }

    public static void resetAccount(AppPreferences prefs, Resources resources) {
        prefs.setUserName(resources.getString(R.string.guest));
        prefs.setUserEmail("");
        prefs.setUserImageUrl(null);
        prefs.setUserImage(null);
        prefs.setGoogleUser(false);
    }
}
