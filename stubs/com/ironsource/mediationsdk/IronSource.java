// Stand-in for the IronSource mediation SDK (an ad service). Nothing loads before init with an app key. After
// init, a rewarded video becomes available a little later, and each interstitial load makes one interstitial
// ready a little later; a load without init fails. A show runs the listener calls in the SDK's order and uses
// that ad up; a new rewarded video then loads on its own.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public class IronSource {

    public static final String TAG = "IronSource";
    /** How long a load takes. */
    public static final long LOAD_MILLIS = 1500;
    public static final int ERROR_NOT_INITIALIZED = 508;
    public static final int ERROR_NO_ADS_TO_SHOW = 509;

    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static String appKey;
    private static boolean resumed;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialLoading;
    private static boolean interstitialReady;
    private static boolean rewardedVideoLoading;
    private static boolean rewardedVideoAvailable;

    /**
     * Only logs the flag; the real SDK then watches connectivity.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
        Log.i(TAG, "track network state: " + track);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "init refused: empty app key");
            return;
        }
        appKey = key;
        Log.i(TAG, "init " + key + " " + Arrays.toString(adUnits));
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
            loadRewardedVideo();
        }
    }

    public static void onResume(Activity activity) {
        resumed = true;
        Log.i(TAG, "onResume " + activity.getLocalClassName() + ", resumed=" + resumed);
    }

    public static void onPause(Activity activity) {
        resumed = false;
        Log.i(TAG, "onPause " + activity.getLocalClassName() + ", resumed=" + resumed);
    }

    public static void loadInterstitial() {
        if (interstitialLoading || interstitialReady) {
            return;
        }
        interstitialLoading = true;
        // Every load here succeeds after the fixed LOAD_MILLIS once init has run; the real SDK
        // fetches over the network and can also fail for lack of fill.
        later(new Runnable() {
            @Override
            public void run() {
                interstitialLoading = false;
                if (appKey == null) {
                    Log.i(TAG, "interstitial load failed: not initialised");
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "init was not called"));
                    }
                    return;
                }
                interstitialReady = true;
                Log.i(TAG, "interstitial ready");
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial(String placementName) {
        if (interstitialListener == null) {
            return;
        }
        if (!interstitialReady) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "no interstitial is ready"));
            return;
        }
        interstitialReady = false;
        Log.i(TAG, "show interstitial " + placementName);
        // All callbacks run at once with nothing on screen; the real SDK shows a full-screen ad
        // and reports closing only when the user closes it.
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo(String placementName) {
        if (rewardedVideoListener == null) {
            return;
        }
        if (!rewardedVideoAvailable) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "no rewarded video is available"));
            return;
        }
        rewardedVideoAvailable = false;
        Log.i(TAG, "show rewarded video " + placementName);
        rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        // Every show rewards, with an empty Placement; the real Placement names the reward and its
        // amount.
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
        rewardedVideoListener.onRewardedVideoAdClosed();
        loadRewardedVideo();
    }

    private static void loadRewardedVideo() {
        if (rewardedVideoLoading || rewardedVideoAvailable) {
            return;
        }
        rewardedVideoLoading = true;
        later(new Runnable() {
            @Override
            public void run() {
                rewardedVideoLoading = false;
                rewardedVideoAvailable = true;
                Log.i(TAG, "rewarded video available");
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });
    }

    private static void later(Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, LOAD_MILLIS);
    }
}
