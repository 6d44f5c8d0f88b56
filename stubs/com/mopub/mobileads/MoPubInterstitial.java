// Stand-in for MoPub's MoPubInterstitial (an ad service): a load answers later on the main looper and fails
// before the SDK is initialised or with an empty ad unit id; show calls shown, then dismissed, and uses the ad up.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.MoPub;

public class MoPubInterstitial {

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any load on an initialised SDK with a non-empty id succeeds here; the real SDK
                // can also fail for no fill or network errors.
                MoPubErrorCode error = !MoPub.isSdkInitialized() ? MoPubErrorCode.SDK_NOT_INITIALIZED
                        : TextUtils.isEmpty(adUnitId) ? MoPubErrorCode.MISSING_AD_UNIT_ID : null;
                Log.i(MoPub.TAG, "interstitial " + adUnitId + (error == null ? " loaded" : " failed: " + error));
                if (error == null) {
                    ready = true;
                }
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, error);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shown and dismissed fire back to back here; the real SDK reports dismissal only when the
     * user closes the ad.
     */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        Log.i(MoPub.TAG, "show interstitial " + adUnitId);
        if (listener != null) {
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        }
    }

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
