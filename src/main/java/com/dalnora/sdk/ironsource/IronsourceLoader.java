/*
 * Adapts the ironSource mediation SDK, for interstitials and rewarded video, to the BaseLoader
 * interface. initChannel starts the SDK with the configured app id and registers this object as
 * both ad listeners. hasAdAtPosition finds the position's ad type in the static placeInfos list.
 * When that ad is not ready, it records a PlaceBean in response and starts a main-thread poll that
 * reports availability or drops the entry. showAdAtPosition stores the requesting position in the
 * static request fields. The SDK callbacks then copy it into the opened fields, so impressions,
 * clicks, rewards and closes are logged under that position.
 */
package com.dalnora.sdk.ironsource;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalnora.sdk.AdLog;
import com.dalnora.sdk.BaseLoader;
import com.dalnora.sdk.ChannelType;
import com.dalnora.sdk.bean.ChannelInfo;
import com.dalnora.sdk.bean.PlaceInfo;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class IronsourceLoader extends BaseLoader implements InterstitialListener, RewardedVideoListener
{
    /**
     * Message code for the availability poll tick. handleMessage ignores messages with any other
     * code.
     */
    private static final int AD_AVAILABLE_SITE = 18;
    /**
     * Positions still waiting for an ad, keyed by position. Because this is a ConcurrentHashMap,
     * handleMessage can remove entries while looping over keySet without a
     * ConcurrentModificationException.
     */
    private final ConcurrentHashMap<String, PlaceBean> response = new ConcurrentHashMap<>();
    private static List<PlaceInfo> placeInfos = new ArrayList<>();

    /**
     * The request fields are set just before a show call. The opened fields are copied from them
     * when the SDK reports the impression, and later callbacks log against the opened value. They
     * are volatile because the posted show runnable writes them and the listener callbacks read
     * them.
     */
    private static volatile String openedRewardedVideoPosition;
    private static volatile String requestRewardedVideoPosition;
    private static volatile String openedInterstitialPosition;
    private static volatile String requestInterstitialPosition;
    // Polls pending positions once a second until the ad is ready or the count runs out
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // An empty map ends the loop: no further tick is queued, and polling stays idle until
            // hasAdAtPosition adds an entry again.
            if (msg.what == AD_AVAILABLE_SITE && !response.isEmpty())
            {
                for (String position : response.keySet())
                {
                    PlaceBean placeBean = response.get(position);
                    if (placeBean != null)
                    {
                        // Worked count: an entry starts at 5 and its first tick arrives after 1s.
                        // Ticks one to five lower it 5→4→3→2→1→0 while no ad is ready. The sixth
                        // tick finds 0 and removes it, about six seconds after it was added.
                        if (placeBean.getCount() == 0)
                        {
                            AdLog.e("超时移除。。。。。" + placeBean.getPosition());
                            response.remove(position);
                        } else
                        {
                            // Types other than "interstitial" and "rewardedVideo" stay
                            // unavailable, so their entries just count down and are removed.
                            boolean adAvailable = false;
                            if("interstitial".equals(placeBean.getType())){
                                adAvailable = IronSource.isInterstitialReady();
                            }else if("rewardedVideo".equals(placeBean.getType())){
                                adAvailable = IronSource.isRewardedVideoAvailable();
                            }
                            if (adAvailable)
                            {
                                // Availability is reported once per waiting entry. The entry is
                                // removed, so later ticks do not report it again.
                                logOnAdAvailable(position);
                                response.remove(position);
                            } else
                            {
                                // A waiting position schedules the next tick unless another one
                                // already has, so only one tick is queued at a time.
                                placeBean.setCount(placeBean.getCount() - 1);
                                response.put(position, placeBean);
                                AdLog.e("等待。。。。。" + placeBean.getCount() + "||" +
                                        placeBean.getPosition());
                                if (!handler.hasMessages(AD_AVAILABLE_SITE))
                                {
                                    handler.sendEmptyMessageDelayed(AD_AVAILABLE_SITE, 1000);
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }
    });

    /**
     * Integration validation runs only when the context is an Activity. Other contexts skip it but
     * still load the place list.
     */
    public IronsourceLoader(Context context)
    {
        super(context, ChannelType._Ironsource);
        if (context instanceof Activity) {
            IntegrationHelper.validateIntegration((Activity) context);
        }
        // placeInfos is static and shared by every instance. Each constructor refills it with the
        // configured places.
        placeInfos.clear();
        placeInfos.addAll(placeInfos());
    }

    /**
     * Returns true only for a non-empty position that is configured with a known ad type whose SDK
     * readiness check passes. Every other case returns false, and some of them start loading or
     * polling as a side effect.
     */
    @Override
    public boolean hasAdAtPosition(Context context, String position)
    {

        if(TextUtils.isEmpty(position)){
            return false;
        }

        // With no places loaded yet, the refill is posted to the main thread and this call answers
        // false. The runnable checks again for emptiness, because the constructor or another
        // posted refill may have filled the list first.
        if (placeInfos.isEmpty())
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (placeInfos.isEmpty())
                    {
                        placeInfos.addAll(placeInfos());
                    }
                }
            });
            return false;
        }

        // The loop returns on the first matching position with a known ad type. A match with any
        // other type keeps scanning later entries.
        for(int i=0;i<placeInfos.size();i++){
            if(position.equals(placeInfos.get(i).getPosition())){
                switch (placeInfos.get(i).getAdType()){
                    case "interstitial":
                        if (!IronSource.isInterstitialReady())
                        {
                            // An entry that is already waiting keeps its remaining count. Repeated
                            // checks neither restart the countdown nor queue another tick.
                            if (!response.containsKey(position))
                            {
                                PlaceBean bean = new PlaceBean();
                                bean.setCount(5);
                                bean.setPosition(position);
                                bean.setType(placeInfos.get(i).getAdType());
                                response.put(position, bean);
                            }
                            // Each negative interstitial check also asks the SDK to load, even
                            // when the position is already waiting.
                            IronSource.loadInterstitial();
                            if (!handler.hasMessages(AD_AVAILABLE_SITE))
                            {
                                handler.sendEmptyMessageDelayed(AD_AVAILABLE_SITE, 1000);
                            }
                            return false;
                        }
                        return true;
                    // The rewarded branch makes no load call. It only registers the wait and
                    // relies on the poll to see the availability change.
                    case "rewardedVideo":
                        if (!IronSource.isRewardedVideoAvailable())
                        {
                            if (!response.containsKey(position))
                            {
                                PlaceBean bean = new PlaceBean();
                                bean.setCount(5);
                                bean.setPosition(position);
                                bean.setType(placeInfos.get(i).getAdType());
                                response.put(position, bean);
                            }
                            if (!handler.hasMessages(AD_AVAILABLE_SITE))
                            {
                                handler.sendEmptyMessageDelayed(AD_AVAILABLE_SITE, 1000);
                            }
                            return false;
                        }
                        return true;
                }
            }
        }
        // Reached for unconfigured positions and for ad types other than the two handled above.
        return false;

    }

    /**
     * All work runs later on the main thread, so the return value is always true, whether or not
     * an ad ends up showing.
     */
    @Override
    public boolean showAdAtPosition(final Context context, final String position)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run(){
                if(TextUtils.isEmpty(position)){
                    return;
                }

                // Unlike hasAdAtPosition, the refill here is synchronous, because the runnable
                // already runs on the main thread.
                if(placeInfos.isEmpty()){
                    placeInfos.addAll(placeInfos());
                }

                for(int i=0;i<placeInfos.size();i++){
                    if(position.equals(placeInfos.get(i).getPosition())){
                        switch (placeInfos.get(i).getAdType()){
                            case "interstitial":
                                if (IronSource.isInterstitialReady()){
                                    // Stored before the show so that onInterstitialAdShowSucceeded
                                    // can attribute the impression to this position.
                                    requestInterstitialPosition = position;
                                    IronSource.showInterstitial(position);
                                } else {
                                    // When nothing is ready, this asks for a load instead of
                                    // showing. The caller gets no signal of this.
                                    IronSource.loadInterstitial();
                                }
                                break;
                            case "rewardedVideo":
                                // When no rewarded video is available, nothing happens and no load
                                // is requested.
                                if(IronSource.isRewardedVideoAvailable()) {
                                    requestRewardedVideoPosition = position;
                                    IronSource.showRewardedVideo(position);
                                }
                                break;
                        }
                    }
                }

            }

        });
        return true;
    }

    /**
     * Does nothing unless the context is an Activity and globalConfig lists a channel of the
     * ironSource type. Only the first such channel is used, because the loop returns after
     * initializing.
     */
    @Override
    public void initChannel(Context context)
    {
        if(context instanceof Activity){
            if(globalConfig != null && globalConfig.getChannel() != null){
                List<ChannelInfo> channelInfo = globalConfig.getChannel();
                for(int i=0;i<channelInfo.size();i++){
                    if(ChannelType._Ironsource.equals(channelInfo.get(i).getChannelType())){
                        Activity activity = (Activity)context;
                        IronSource.shouldTrackNetworkState(activity,false);
                        IronSource.setRewardedVideoListener(this);
                        IronSource.setInterstitialListener(this);
                        IronSource.init(activity,channelInfo.get(i).getAppId(), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
                        // Starts an interstitial load right after init, so one may be ready before
                        // the first hasAdAtPosition call.
                        IronSource.loadInterstitial();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onInterstitialAdReady()
    {
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError)
    {
        // A failed load is retried at once, with no delay, unless an interstitial has become ready
        // in the meantime.
        if (!IronSource.isInterstitialReady())
        {
            IronSource.loadInterstitial();
        }
    }

    @Override
    public void onInterstitialAdOpened()
    {
    }

    @Override
    public void onInterstitialAdClosed()
    {
        // Logs the close under the position of the last successful show. A close without a
        // recorded show logs the previous value, or null.
        logAdClosed(openedInterstitialPosition);
    }

    @Override
    public void onInterstitialAdShowSucceeded()
    {
        // Promotes the pending request to the opened position. The click and close callbacks that
        // follow read it from there.
        openedInterstitialPosition = requestInterstitialPosition;
        logOnAdImpressed(openedInterstitialPosition);
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError)
    {
        AdLog.e("onInterstitialAdShowFailed: "+ironSourceError.getErrorMessage()+" code:" +ironSourceError.getErrorCode());
    }

    @Override
    public void onInterstitialAdClicked()
    {
        logOnAdClicked(openedInterstitialPosition);
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available)
    {
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        // For rewarded video, the opened callback is the one that counts as the impression.
        openedRewardedVideoPosition = requestRewardedVideoPosition;
        logOnAdImpressed(openedRewardedVideoPosition);
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        logAdClosed(openedRewardedVideoPosition);
    }

    @Override
    public void onRewardedVideoAdStarted()
    {
    }

    @Override
    public void onRewardedVideoAdEnded()
    {
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        // Granting the reward is logged as play completed for the opened position.
        logOnAdPlayCompleted(openedRewardedVideoPosition);
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError)
    {
        AdLog.e("onRewardedVideoAdShowFailed："+ironSourceError.getErrorMessage()+" code:"+ironSourceError.getErrorCode());
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement)
    {
        logOnAdClicked(openedRewardedVideoPosition);
    }

    /**
     * Linear search of placeInfos that returns the ad type of the first entry with this position,
     * or null when none matches.
     */
    private String adType(String position){
        for(int i=0;i<placeInfos.size();i++){
            if(position.equals(placeInfos.get(i).getPosition())){
                return placeInfos.get(i).getAdType();
            }
        }
        return null;
    }
    /**
     * Mutable wait record for one position. It holds the ad type the poll checks and the ticks
     * left before the entry is dropped.
     */
    private class PlaceBean{
        private String position;
        private String type;
        /**
         * Ticks left before timeout. hasAdAtPosition sets it to 5 and each tick without an ad
         * lowers it by one.
         */
        private int count;

        public String getPosition()
        {
            return position;
        }

        public void setPosition(String position)
        {
            this.position = position;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public int getCount()
        {
            return count;
        }

        public void setCount(int count)
        {
            this.count = count;
        }
    }

}
