// Stand-in for Google Mobile Ads (an ad service): initialisation logs the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static final String TAG = "MobileAds";

    /**
     * Only logs; the real call starts the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
        Log.i(TAG, "initialize " + applicationCode);
    }
}
