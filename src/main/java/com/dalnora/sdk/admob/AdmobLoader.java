/*
 * Loads Admob banners into the container it is given, working through the config's banner place
 * entries as a fallback queue. A call to hasAdAtPosition fills the queue when it is empty and asks
 * the main-thread handler to load its head. A failed load drops the head and tries the next entry.
 * A successful one clears the queue, replaces the container's banner and reports the site. Showing
 * is not a separate step, since a banner is visible as soon as it is added.
 */
package com.dalnora.sdk.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalnora.sdk.AdLog;
import com.dalnora.sdk.BaseLoader;
import com.dalnora.sdk.ChannelType;
import com.dalnora.sdk.bean.ChannelInfo;
import com.dalnora.sdk.bean.PlaceInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class AdmobLoader extends BaseLoader {

    private FrameLayout bannerContainer;
    /**
     * Static, so the queue is shared by every AdmobLoader instance. It is changed in runnables
     * posted to the container, in the main-looper handler and in the banner listener callbacks.
     */
    private static List<PlaceInfo> bannerRequest = new ArrayList<>();
    /**
     * Runs on the main looper, where views must be created. Only LOAD_AD_CODE messages whose obj
     * is "banner" start a load, using the container's context.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(message.what == BaseLoader.LOAD_AD_CODE){
                if("banner".equals(String.valueOf(message.obj))){
                    loadBannerAd(bannerContainer.getContext());
                }
            }
            return true;
        }
    });

    /**
     * 广告将在ViewGroup里面展示
     * @param bannerContainer
     */
    public AdmobLoader(Context context, FrameLayout bannerContainer) {
        super(context, ChannelType._Admob);
        this.bannerContainer = bannerContainer;
    }

    @Override
    public boolean hasAdAtPosition(final Context context, String site) {
        // With no container nothing is queued or loaded. The result is always false because the
        // load finishes later and is announced through logOnAdAvailable.
        if(bannerContainer != null){
            bannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    if(bannerRequest.isEmpty()){
                        bannerRequest.addAll(placeInfos("banner"));
                    }
                    Message message = handler.obtainMessage();
                    message.what = LOAD_AD_CODE;
                    message.obj = "banner";
                    handler.sendMessage(message);
                }
            });
        }
        return false;
    }

    @Override
    public void initChannel(Context context) {
        // Uses the first channel entry of type admob and stops there. With no config or no such
        // entry, the SDK is not initialized here.
        if(null == globalConfig || null == globalConfig.getChannel()) return;
        List<ChannelInfo> infos = globalConfig.getChannel();
        for(int index=0; index<infos.size(); index++){
            if(ChannelType._Admob.equals(infos.get(index).getChannelType())){
                AdLog.e("appId:"+infos.get(index).getAppId());
                MobileAds.initialize(context, infos.get(index).getAppId());
                return;
            }
        }
    }

    /**
     * Always false: a banner appears when its load succeeds, so there is nothing to show on
     * demand.
     */
    @Override
    public boolean showAdAtPosition(Context context, String site) {
        return false;
    }

    /**
     * 加载横幅广告
     * @param context
     */
    private void loadBannerAd(Context context){
        if(bannerRequest.isEmpty()){
            AdLog.d("跳过广告加载......");
            return;
        }
        // Loads only the head of the queue. It stays there until a callback removes it or clears
        // the queue.
        final PlaceInfo info = bannerRequest.get(0);
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(info.getPlaceId());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if(!bannerRequest.isEmpty()){
                    bannerRequest.remove(0);
                }
                logAdClosed(info.getPosition());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdLog.e("load admob banner failed: "+errorCode);
                // Fallback example: with queue [A, B, C], A failing leaves [B, C] and B is loaded
                // next. If C also fails, the queue is empty and loading stops.
                if(!bannerRequest.isEmpty()){
                    bannerRequest.remove(0);
                }
                if(!bannerRequest.isEmpty()){
                    Message message = handler.obtainMessage();
                    message.what = LOAD_AD_CODE;
                    message.obj = "banner";
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Clearing lets the next hasAdAtPosition call refill the queue from the top of the
                // config list.
                bannerRequest.clear();
                logOnAdAvailable(info.getPosition());
                // Destroys and removes the previous banner so the container holds only one.
                for(int index=0; index<bannerContainer.getChildCount(); index++){
                    ((AdView) bannerContainer.getChildAt(index)).destroy();
                }
                bannerContainer.removeAllViews();
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerContainer.addView(adView,layoutParams);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                logOnAdClicked(info.getPosition());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                logOnAdImpressed(info.getPosition());
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("FB814DD15699F869D22840868F8FE6F4");
        adView.loadAd(builder.build());
    }
}
