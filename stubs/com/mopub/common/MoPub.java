// Stand-in for the MoPub SDK (an ad service): initialisation finishes later on the main looper.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {

    public static final String TAG = "MoPub";

    private static volatile boolean sdkInitialized;

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /**
     * The context is ignored and nothing is fetched, unlike the real SDK, which contacts MoPub's
     * servers.
     */
    public static void initializeSdk(Context context, final SdkConfiguration configuration, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkInitialized = true;
                Log.i(TAG, "initialised with ad unit " + configuration.adUnitId);
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }
}
