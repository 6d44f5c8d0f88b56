/*
 * Exercises MopubLoader with the Application context, against the default config or a small one
 * set in BaseLoader.globalConfig. hasAdAtPosition answers false while a load runs, and idling the
 * main looper completes the load, after which the loader reports the position to GSdk under the
 * UnityPlayer tag. The tests read only those messages and control time through the main looper.
 */
package com.dalnora.sdk.mopub;

import static com.dalnora.sdk.TestState.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalnora.sdk.BaseLoader;
import com.dalnora.sdk.TestState;
import com.dalnora.sdk.bean.LhConfig;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MopubLoaderTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loadsThenShowsTheInterstitial() {
        MopubLoader loader = new MopubLoader(context);

        assertFalse(loader.hasAdAtPosition(context, "Pause"));
        assertFalse(loader.hasAdAtPosition(context, "Pause"));
        // Completes the pending load, so Pause becomes available.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.hasAdAtPosition(context, "Pause"));
        // Showing reports the impression and the close, and uses the ad up, so the next check is
        // for Exit.
        assertTrue(loader.showAdAtPosition(context, "Pause"));
        // Checks while a load runs start no second load, so the queue moves on by one place.
        assertFalse(loader.hasAdAtPosition(context, "Exit"));
        assertFalse(loader.hasAdAtPosition(context, "Exit"));
        shadowOf(Looper.getMainLooper()).idle();

        // Each position is reported available once, in queue order, with Pause's show in between.
        assertEquals(Arrays.asList("GSdk.onAdAvailable {\"adSite\":\"Pause\"}", "GSdk.onAdImpressed {\"adSite\":\"Pause\"}",
                "GSdk.onAdClosed {\"adSite\":\"Pause\"}", "GSdk.onAdAvailable {\"adSite\":\"Exit\"}"), logged("UnityPlayer"));
    }

    @Test
    public void aFailedLoadMovesToTheNextPlaceFiveMinutesLater() {
        // The test expects Pause's empty placeId to fail its load and Exit's id to fill.
        BaseLoader.globalConfig = new Gson().fromJson("{\"place\":["
                + "{\"position\":\"Pause\",\"placeId\":\"\",\"adType\":\"interstitial\",\"channelType\":\"mopub\"},"
                + "{\"position\":\"Exit\",\"placeId\":\"unit-2\",\"adType\":\"interstitial\",\"channelType\":\"mopub\"}]}", LhConfig.class);
        MopubLoader loader = new MopubLoader(context);

        assertFalse(loader.hasAdAtPosition(context, "Pause"));
        // Ten seconds lets Pause's load fail; the load of the next place waits five minutes from
        // that failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Asking for Exit during the wait answers false and starts nothing sooner.
        assertFalse(loader.hasAdAtPosition(context, "Exit"));
        // 299 seconds in all, and still no message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(289));
        assertTrue(logged("UnityPlayer").isEmpty());

        // At 301 seconds the five-minute wait is over and Exit is reported available.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("GSdk.onAdAvailable {\"adSite\":\"Exit\"}"), logged("UnityPlayer"));
    }

    @Test
    public void ssPlaceIdIsTheFirstMobikokPlace() {
        // The test expects mk-1001, the placeId of the first mobikok place in the default config.
        assertEquals("mk-1001", new MopubLoader(context).getSSPlaceId());
    }
}
