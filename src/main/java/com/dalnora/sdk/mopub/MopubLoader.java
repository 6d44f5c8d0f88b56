/*
 * Adapts MoPub interstitials to the BaseLoader interface using one shared MoPubInterstitial.
 * hasAdAtPosition reports whether that interstitial is ready, and otherwise calls preLoadAd.
 * preLoadAd takes the head of requestList, initializes the MoPub SDK with that place id if needed,
 * and calls loadAd. A successful load stores the new interstitial and clears loading. A failed
 * load schedules a LOAD_AD_CODE retry five minutes later. The place list is filled lazily from
 * placeInfos("interstitial").
 */
package com.dalnora.sdk.mopub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalnora.sdk.AdLog;
import com.dalnora.sdk.BaseLoader;
import com.dalnora.sdk.ChannelType;
import com.dalnora.sdk.bean.PlaceInfo;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MopubLoader extends BaseLoader {

    /**
     * Configured interstitial places, filled the first time hasAdAtPosition or preLoadAd finds the
     * list empty.
     */
    private List<PlaceInfo> placeInfoList = new ArrayList<>();
    /**
     * Queue of places to load. Each load result removes the head, and an empty queue is refilled
     * from placeInfoList, so the places rotate. Example with places A and B: A fails and is
     * removed, the retry loads B, and the queue then refills as A, B.
     */
    private List<PlaceInfo> requestList = new ArrayList<>();
    /**
     * Null until the first successful load. It is shown for any configured interstitial position,
     * but its events are logged under the position it was loaded for.
     */
    private MoPubInterstitial mInterstitial;
    private AtomicBoolean inited = new AtomicBoolean(false);
    // Set while an init or load runs, and after a failure until its delayed retry, so that only
    // one load runs at a time.
    private AtomicBoolean loading = new AtomicBoolean(false);
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // LOAD_AD_CODE is the delayed retry sent after a failed load.
            if(msg.what == LOAD_AD_CODE){
                // Clears the flag so that the compareAndSet in preLoadAd can claim the next load.
                loading.set(false);
                preLoadAd(mContext);
            }
            return false;
        }
    });

    /**
     * Kept so the handler's delayed retry has a context to pass to preLoadAd.
     */
    private Context mContext;

    public MopubLoader(Context context) {
        super(context, ChannelType._Mopub);
        mContext = context;
    }



    @Override
    public boolean hasAdAtPosition(Context context, String position) {
        if(TextUtils.isEmpty(position)){
            return false;
        }
        if(placeInfoList.isEmpty()){
            placeInfoList.addAll(placeInfos("interstitial"));
        }

        for(int i=0;i<placeInfoList.size();i++){
            if(position.equals(placeInfoList.get(i).getPosition())){
                if("interstitial".equals(placeInfoList.get(i).getAdType())) {
                    if (mInterstitial != null && mInterstitial.isReady()) {
                        return true;
                    }
                }
            }
        }

        // Reached when the position is unknown or no interstitial is ready. Either way a preload
        // is started, unless one is already pending.
        preLoadAd(context);
        return false;
    }

    /**
     * Does not fill placeInfoList. If neither hasAdAtPosition nor preLoadAd has run yet, the list
     * is empty and this returns false.
     */
    @Override
    public boolean showAdAtPosition(Context context, String position) {

        if(TextUtils.isEmpty(position)){
            return false;
        }

        for(int i=0;i<placeInfoList.size();i++){
            if(position.equals(placeInfoList.get(i).getPosition()))
            {
                if("interstitial".equals(placeInfoList.get(i).getAdType()))
                {
                    if (mInterstitial != null && mInterstitial.isReady())
                    {
                        mInterstitial.show();
                        return true;
                    }
                }
            }
        }
        // Returns false when the position is unknown or no interstitial is ready.
        return false;
    }

    private void preLoadAd(final Context context){

        if(placeInfoList.isEmpty()){
            placeInfoList.addAll(placeInfos("interstitial"));
        }
        // requestList stays empty only when no interstitial places are configured, and then
        // nothing is loaded.
        if(requestList.isEmpty()){
            requestList.addAll(placeInfoList);
        }
        if(!requestList.isEmpty()){
            // Nothing new is loaded while an interstitial is still ready to show, or while a load or
            // its retry is pending.
            if((mInterstitial == null || !mInterstitial.isReady()) && loading.compareAndSet(false, true)){
                // Always loads the head of the queue. The head is removed only in the load
                // callbacks.
                final String placeId = requestList.get(0).getPlaceId();
                final String position = requestList.get(0).getPosition();
                final String adType = requestList.get(0).getAdType();
                if (MoPub.isSdkInitialized()){
                    loadAd(context,placeId,position);
                } else {
                    // The SDK init is posted to the main thread. The head place id is used to
                    // build the SdkConfiguration, and the load waits for onInitializationFinished.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(placeId).build();
                            MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                                @Override
                                public void onInitializationFinished() {
                                    // Only the "interstitial" type leads to a load after init.
                                    switch (adType){
                                        case "interstitial":
                                            loadAd(context,placeId,position);
                                            break;
                                    }
                                }
                            });

                        }
                    });


                }
            }
        }
    }

    private void loadAd(Context context,final String placeId,final String position) {
        // A fresh interstitial is created for each load. It replaces mInterstitial only when the
        // load succeeds.
        final MoPubInterstitial interstitial = new MoPubInterstitial(context, placeId);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                logOnAdAvailable(position);
                if(!requestList.isEmpty()){
                    requestList.remove(0);
                }
                mInterstitial = interstitial;
                loading.set(false);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                AdLog.e("onInterstitialFailed："+ moPubErrorCode);
                if(!requestList.isEmpty()){
                    requestList.remove(0);
                }
                // The loading flag is left set, so preloads are blocked until this retry fires
                // 5*60*1000 = 300000 ms later.
                handler.sendEmptyMessageDelayed(LOAD_AD_CODE,5*60*1000);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                // The shown, clicked and dismissed callbacks log under the position captured when
                // the load began.
                logOnAdImpressed(position);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                logOnAdClicked(position);

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                logAdClosed(position);
            }
        });
        interstitial.load();
    }

    /**
     * Returns the place id of the first globalConfig place whose channel type is Mobikok. Returns
     * null when there is no config or no such place.
     */
    public String getSSPlaceId(){
        if(globalConfig != null){
            List<PlaceInfo> placeInfoList = globalConfig.getPlace();
            for(int i=0;i<placeInfoList.size();i++){
                if(ChannelType._Mobikok.equals(placeInfoList.get(i).getChannelType())){
                    return placeInfoList.get(i).getPlaceId();
                }
            }
        }
        return null;
    }

    /**
     * No setup happens here. SDK init is deferred to preLoadAd and happens on the first load.
     */
    @Override
    public void initChannel(Context context) {

    }

}
