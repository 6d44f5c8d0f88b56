// Stand-in for Google Mobile Ads' AdView (an ad service): a plain coloured View of the ad size. A load answers
// later on the main looper: an ad unit id of the form ca-app-pub-<digits>/<digits> is filled, any other fails
// as an invalid request. A filled ad makes one impression once the view is attached to a window; a click on the
// view reports the click, then the ad's page opening and closing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.regex.Pattern;

/**
 * Extends View, so it holds no children, unlike the real AdView, which is a ViewGroup.
 */
public class AdView extends View {

    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 193, 7));
        setClickable(true);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Fill depends only on the id's form; Google Mobile Ads throws
                // IllegalStateException when size or id is unset before loadAd.
                if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
                    Log.i(MobileAds.TAG, "no fill for " + adUnitId + ": invalid request");
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                Log.i(MobileAds.TAG, "filled " + adUnitId + (request.testDevices.isEmpty() ? "" : " (test devices " + request.testDevices + ")"));
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                impressIfShown();
            }
        });
    }

    public void destroy() {
        // A destroyed ad reports nothing more.
        adListener = null;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impressIfShown();
    }

    private void impressIfShown() {
        if (loaded && !impressed && isAttachedToWindow() && adListener != null) {
            impressed = true;
            adListener.onAdImpression();
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && adListener != null) {
            // The click opens the ad's page, which the user then closes.
            adListener.onAdClicked();
            adListener.onAdOpened();
            // All three run at once; the real ad reports closing only when the user comes back.
            adListener.onAdClosed();
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
    }
}
