/*
 * Drives GGame as the game would and checks the effects through the log lines under the
 * IronSource, MobileAds, FirebaseAnalytics, UnityPlayer and DalnoraSdk tags, and through the views
 * added to the activity's decor view. Each test starts with TestState.reset() and a fresh
 * Activity, because GGame.getInstance() hands back one object and the loaders and IronSource keep
 * static state that would otherwise carry over. Time moves only when a test idles the main looper,
 * so delayed loads and posted view changes happen at points the test chooses. Some tests set
 * BaseLoader.globalConfig before setContext so they run with a small config of their own.
 */
package com.brivozo.ad.game;

import static com.dalnora.sdk.TestState.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalnora.sdk.BaseLoader;
import com.dalnora.sdk.TestState;
import com.dalnora.sdk.bean.LhConfig;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GGameTest {

    private static final String GSDK = "UnityPlayer";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the static fields so that an earlier test's config, listeners and loaded ads
        // don't leak into this one.
        TestState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void runFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void setContextReadsConfigAndInitialisesChannelsOnlyForAnActivity() {
        // An Application rather than an Activity: the test expects no config to be read and
        // IronSource left uninitialised.
        GGame.getInstance().setContext(RuntimeEnvironment.getApplication());
        assertNull(BaseLoader.globalConfig);
        assertTrue(logged("IronSource").isEmpty());

        GGame.getInstance().setContext(activity);

        // 7 is the number of places in the config asset that setContext reads.
        assertEquals(7, BaseLoader.globalConfig.getPlace().size());
        // IronSource logs the app key followed by the ad units it was initialised with.
        assertTrue(logged("IronSource").contains("init 9f3c2a1d [INTERSTITIAL, REWARDED_VIDEO]"));
        assertTrue(logged("MobileAds").contains("initialize ca-app-pub-1000000000000001~1000000001"));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View container = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(container instanceof FrameLayout);
        // The banner container sits at the bottom centre of the window.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
    }

    @Test
    public void adAvailableLoadsAndReportsTheSiteOnceReady() {
        GGame game = GGame.getInstance();
        game.setContext(activity);

        assertFalse(game.adAvailable("Interstitial", 0));
        // Two seconds covers IronSource's 1500 ms load, so the interstitial that the first
        // adAvailable call requested has become ready.
        runFor(2);

        // GSdk callbacks reach the game as log lines under the UnityPlayer tag, with the site as
        // JSON.
        assertTrue(logged(GSDK).contains("GSdk.onAdAvailable {\"adSite\":\"Interstitial\"}"));
        assertTrue(game.adAvailable("Interstitial", 0));
        // An empty site name answers false even though an interstitial is ready.
        assertFalse(game.adAvailable("", 0));
    }

    @Test
    public void aWaitingSiteIsDroppedWhenItsPollsRunOut() {
        // The empty appId makes IronSource.init refuse, so appKey stays null and every
        // interstitial load fails as not initialised.
        BaseLoader.globalConfig = new Gson().fromJson("{\"channel\":[{\"channelType\":\"ironsource\",\"appId\":\"\"}],"
                + "\"place\":[{\"position\":\"Interstitial\",\"placeId\":\"p\",\"adType\":\"interstitial\",\"channelType\":\"ironsource\"}]}", LhConfig.class);
        GGame game = GGame.getInstance();
        game.setContext(activity);

        assertFalse(game.adAvailable("Interstitial", 0));
        // Ten seconds lets the failed loads and polls run until the site's polls are used up.
        runFor(10);

        // The DalnoraSdk line that drops the waiting site, ending with its name.
        assertTrue(logged("DalnoraSdk").contains("超时移除。。。。。Interstitial"));
        // No GSdk message at all, since no load ever succeeded.
        assertTrue(logged(GSDK).isEmpty());
    }

    @Test
    public void displayAdShowsTheRewardedVideoAndReportsIt() {
        GGame game = GGame.getInstance();
        game.setContext(activity);
        // The rewarded video that init started loading is available after IronSource's 1500 ms
        // delay.
        runFor(2);

        game.displayAd("Reward", 0);
        // Runs whatever is due on the main looper now, without advancing time, before the logs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The callbacks arrive in this order, and the analytics side gets one impression event for
        // the site.
        assertEquals(Arrays.asList("GSdk.onAdImpressed {\"adSite\":\"Reward\"}", "GSdk.onAdPlayCompleted {\"adSite\":\"Reward\"}",
                "GSdk.onAdClosed {\"adSite\":\"Reward\"}"), logged(GSDK));
        assertEquals(Arrays.asList("select_content {content_type=adImpression, item_id=Reward, item_name=Reward}"), logged("FirebaseAnalytics"));
    }

    @Test
    public void bannerFallsToTheNextPlaceAndShowsHidesAndReportsClicks() {
        // Top's id doesn't match the ca-app-pub-<digits>/<digits> form, so its load fails and the
        // banner moves on to Bottom, whose id matches.
        BaseLoader.globalConfig = new Gson().fromJson("{\"place\":["
                + "{\"position\":\"Top\",\"placeId\":\"not-an-ad-unit\",\"adType\":\"banner\",\"channelType\":\"admob\"},"
                + "{\"position\":\"Bottom\",\"placeId\":\"ca-app-pub-1/2\",\"adType\":\"banner\",\"channelType\":\"admob\"}]}", LhConfig.class);
        GGame game = GGame.getInstance();
        game.setContext(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout container = (FrameLayout) decor.getChildAt(decor.getChildCount() - 1);

        assertFalse(game.adAvailable("Banner", 0));
        // Runs the posted load of Top, its failure, and the load of Bottom posted in turn, all at
        // the current time.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        // The site reported is the place's position, Bottom, not the Banner name the game asked
        // with.
        assertEquals(Arrays.asList("GSdk.onAdAvailable {\"adSite\":\"Bottom\"}", "GSdk.onAdImpressed {\"adSite\":\"Bottom\"}"), logged(GSDK));

        // Visibility changes are posted, so each one needs an idle before its check.
        game.changeSiteVisibility("Banner", 8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());
        game.changeSiteVisibility("Banner", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getVisibility());

        // A click on a filled ad reports the click, then the opening and closing of the ad's page,
        // along with an adClick analytics event.
        container.getChildAt(0).performClick();
        assertTrue(logged(GSDK).contains("GSdk.onAdClicked {\"adSite\":\"Bottom\"}"));
        assertTrue(logged(GSDK).contains("GSdk.onAdClosed {\"adSite\":\"Bottom\"}"));
        assertTrue(logged("FirebaseAnalytics").contains("select_content {content_type=adClick, item_id=Bottom, item_name=Bottom}"));
    }

    @Test
    public void lifecycleReachesIronSource() {
        // Called without setContext; the test expects both calls to reach IronSource even so.
        GGame.getInstance().onResume(activity);
        GGame.getInstance().onPause(activity);

        // Exactly two IronSource lines, in call order.
        assertEquals(2, logged("IronSource").size());
        assertTrue(logged("IronSource").get(0).startsWith("onResume"));
        assertTrue(logged("IronSource").get(1).startsWith("onPause"));
    }
}
