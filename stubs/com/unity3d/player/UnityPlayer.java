// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage writes what the game object would receive to the log.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "UnityPlayer";

    /**
     * This only logs; Unity calls the named method on that GameObject.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + " " + message);
    }
}
