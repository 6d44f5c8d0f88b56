/*
 * Shared base for each ad channel loader. It reads the JSON config from the lh_config.info asset
 * once into a static LhConfig that every loader sees, and filters the config's place entries by
 * the loader's channel. Subclasses initialize their SDK and load or show ads, then report events
 * through the log methods. These send a JSON message carrying the site to the Unity object GSdk
 * and, for impressions and clicks, also log a Firebase event.
 */
package com.dalnora.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnora.sdk.bean.LhConfig;
import com.dalnora.sdk.bean.PlaceInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLoader {

    /**
     * Message code that subclasses use for their ad-load handler messages.
     */
    protected static final int LOAD_AD_CODE = 1;
    /**
     * Static, so the asset is parsed only by the first loader constructed and later loaders reuse
     * it. It stays null if the asset was missing or empty.
     */
    public static LhConfig globalConfig;
    private String channelType;
    private String object_name = "GSdk";
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context context;

    public BaseLoader(Context context, String type){
        this.channelType = type;
        this.context = context;
        // On an empty or unreadable config the constructor returns before getting the Firebase
        // instance, which logEvent then fetches lazily.
        if (globalConfig == null) {
            String config = getFromAssets(context);
            if (TextUtils.isEmpty(config)) {
                AdLog.e("读取assets/lh_config.info文件错误");
                return;
            }
            globalConfig = new Gson().fromJson(config, LhConfig.class);
            AdLog.d("config:\n" + globalConfig.toString());
        }
        if (mFirebaseAnalytics == null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * 　初始化第三方广告渠道
     * @param context
     */
    public abstract void initChannel(Context context);

    public abstract boolean hasAdAtPosition(Context context, String site);

    public abstract boolean showAdAtPosition(Context context, String site);

    /**
     * 从assets目录中读取lh_config.info配置文件
     * @param context
     * @return
     */
    public String getFromAssets(Context context){
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("lh_config.info"));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            // Lines are joined with no separator, so the config must not depend on line breaks.
            // Any read failure returns null. The readers and the asset stream are closed either way.
            String line="";
            StringBuilder result=new StringBuilder();
            while((line = bufReader.readLine()) != null){
                result.append(line);
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * 获取site 配置
     * @return
     */
    public List<PlaceInfo> placeInfos(String adType){
        // Returns an empty list, never null, when the config, its place list or channelType is
        // missing. adType must be non-null. Example: for an admob loader and adType "banner", only
        // entries whose adType is "banner" and whose channelType is "admob" are kept, in config
        // order.
        List<PlaceInfo> placeInfos = new ArrayList<>();
        if(globalConfig == null){
            return placeInfos;
        }
        if(globalConfig.getPlace() == null){
            return placeInfos;
        }
        if(TextUtils.isEmpty(channelType)){
            return placeInfos;
        }
        List<PlaceInfo> placeInfoList = globalConfig.getPlace();
        for(int index=0; index<placeInfoList.size(); index++){
            PlaceInfo item = placeInfoList.get(index);
            if(adType.equals(item.getAdType()) && channelType.equals(item.getChannelType())){
                placeInfos.add(item);
            }
        }
        return placeInfos;
    }

    /**
     *
     * 获取site 配置
     * @return
     */
    public List<PlaceInfo> placeInfos(){
        // Same as the filtered version, but keeps every place entry of this loader's channel
        // whatever its ad type.
        List<PlaceInfo> placeInfos = new ArrayList<>();
        if(globalConfig == null){
            return placeInfos;
        }
        if(globalConfig.getPlace() == null){
            return placeInfos;
        }
        if(TextUtils.isEmpty(channelType)){
            return placeInfos;
        }
        List<PlaceInfo> placeInfoList = globalConfig.getPlace();
        for(int index=0; index<placeInfoList.size(); index++){
            PlaceInfo item = placeInfoList.get(index);
            if(channelType.equals(item.getChannelType())){
                placeInfos.add(item);
            }
        }
        return placeInfos;
    }

    /**
     * 加载到可用广告
     * @param adSite
     */
    public void logOnAdAvailable(String adSite) {
        AdLog.e("加载到一条广告..." + adSite);
        // UnitySendMessage calls the method named by the second argument on the GameObject named
        // GSdk, passing the JSON string as its single argument.
        UnityPlayer.UnitySendMessage(this.object_name, "onAdAvailable", createParams(adSite));
    }

    /**
     *  广告播放完毕
     * @param adSite
     */
    public void logOnAdPlayCompleted(String adSite) {
        UnityPlayer.UnitySendMessage(this.object_name, "onAdPlayCompleted", createParams(adSite));
    }

    /**
     * 广告曝光
     * @param adSite
     */
    public void logOnAdImpressed(String adSite) {
        // Impressions and clicks are the only events also sent to Firebase; the other log methods
        // notify Unity only.
        logEvent(context, adSite, "adImpression");
        UnityPlayer.UnitySendMessage(this.object_name, "onAdImpressed", createParams(adSite));
    }

    /**
     * 广告关闭
     * @param adSite
     */
    public void logAdClosed(String adSite) {
        UnityPlayer.UnitySendMessage(this.object_name, "onAdClosed", createParams(adSite));
    }

    /**
     *  广告点击
     * @param adSite
     */
    public void logOnAdClicked(String adSite) {
        logEvent(context, adSite, "adClick");
        UnityPlayer.UnitySendMessage(this.object_name, "onAdClicked", createParams(adSite));
    }

    /**
     * Example: adSite "Home" yields {"adSite":"Home"}. A null adSite leaves the key out, giving
     * {}.
     */
    private String createParams(String adSite){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adSite", adSite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Logged as Firebase's standard select_content event. The site is both the item id and the
     * item name, and the event kind (adImpression or adClick) is the content type.
     */
    private void logEvent(Context context, String adSite, String adType){
        if (this.mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, adSite);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, adSite);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, adType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
