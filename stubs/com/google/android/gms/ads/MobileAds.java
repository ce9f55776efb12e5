// Stand-in for the Google Mobile Ads SDK: initialisation only logs; no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "Ads stand-in initialised for " + applicationId + "; no ads are served");
    }
}
