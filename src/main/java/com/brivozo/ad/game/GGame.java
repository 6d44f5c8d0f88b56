/*
 * Acts as the single entry point through which the game drives ads. setContext must run first with
 * an Activity, because it builds the bottom-center banner container and the IronSource and Admob
 * loaders that the other methods use. adAvailable and displayAd route each site name to a loader:
 * "Banner" goes to Admob and every other site to IronSource. The host activity forwards its resume
 * and pause calls so IronSource follows the activity lifecycle.
 */
package com.brivozo.ad.game;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalnora.sdk.AdLog;
import com.dalnora.sdk.admob.AdmobLoader;
import com.dalnora.sdk.ironsource.IronsourceLoader;
import com.ironsource.mediationsdk.IronSource;

public class GGame {

    private volatile static GGame gGame;

    private GGame(){
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock make
     * concurrent first calls share one instance.
     */
    public static GGame getInstance(){
        try{
            if(gGame == null){
                synchronized (GGame.class){
                    if(gGame == null){
                        gGame = new GGame();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return gGame;
    }

    private IronsourceLoader ironsourceLoader;
    private AdmobLoader admobLoader;

    private FrameLayout bannerLayout;

    private Activity currActivity;


    /**
     * Contexts that are not an Activity are ignored, because the banner container is attached to
     * the activity's window. Loaders are built only while one of them is missing, so later calls
     * just switch currActivity.
     */
    public void setContext(Context context){
        if(context instanceof Activity == false){
            return;
        }
        currActivity = (Activity)context;
        if(this.ironsourceLoader == null || this.admobLoader == null){
            this.ironsourceLoader = new IronsourceLoader(currActivity);
            this.ironsourceLoader.initChannel(currActivity);

            // Must come before the AdmobLoader is built, since that loader receives bannerLayout
            // as the place where loaded banners go.
            adContainer(currActivity);

            this.admobLoader = new AdmobLoader(currActivity, bannerLayout);
            this.admobLoader.initChannel(currActivity);

            this.ironsourceLoader = new IronsourceLoader(currActivity);
            this.ironsourceLoader.initChannel(currActivity);
        }
    }

    /**
     * Posting to the view runs the change on the UI thread. A visibility of 0 shows the banner,
     * and any other value sets GONE, which also frees its layout space.
     */
    public void changeSiteVisibility(final String site,final int visibility){
        if(bannerLayout != null){
            bannerLayout.post(new Runnable() {
                @Override
                public void run() {
                    bannerLayout.setVisibility(visibility == 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Needs setContext to have run first, because both loaders are null until then.
     */
    public boolean adAvailable(final String site,final long serverTime){
        AdLog.e("call adAvailable : " + site);
        if (TextUtils.isEmpty(site)) {
            return false;
        }
        // "Banner" never goes through IronSource here. It starts the Admob banner load, which runs
        // asynchronously, so it always reports unavailable, and displayAd does nothing for it.
        if ("Banner".equals(site)) {
            return admobLoader.hasAdAtPosition(currActivity, site);
        }
        return ironsourceLoader.hasAdAtPosition(currActivity,site);
    }

    public void displayAd(final String site,final long serverTime){
        AdLog.e("call displayAd : " + site);
        if (TextUtils.isEmpty(site)) {
            return;
        }
        if (!"Banner".equals(site)) {
            ironsourceLoader.showAdAtPosition(currActivity,site);
        }
    }

    /**
     * 容器
     * @param activity
     */
    private void adContainer(Activity activity){
        // Created once and added to the window's decor view, so it is drawn over the activity
        // content, pinned to the bottom and centered horizontally by its gravity.
        if(this.bannerLayout == null){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            this.bannerLayout = new FrameLayout(activity);
            this.bannerLayout.setLayoutParams(layoutParams);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this.bannerLayout);
        }
    }

    public void onResume(Activity activity){
        IronSource.onResume(activity);
    }

    public void onPause(Activity activity){
        IronSource.onPause(activity);
    }
}
