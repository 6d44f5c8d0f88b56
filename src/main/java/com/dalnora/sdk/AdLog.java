/*
 * Wraps android.util.Log so the SDK's debug and error lines all carry the one tag, DalnoraSdk.
 */
package com.dalnora.sdk;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class AdLog {

    private static final String TAG = "DalnoraSdk";

    public static void d(String msg){
        Log.d(TAG, msg);
    }

    public static void e(String msg){
        Log.e(TAG, msg);
    }
}
