/*
 * Checks how BaseLoader selects places from BaseLoader.globalConfig, with AdmobLoader as the
 * concrete loader. placeInfos(type) keeps the loader's channel and that ad type, and placeInfos()
 * keeps every place of the channel; both keep config order.
 */
package com.dalnora.sdk;

import static org.junit.Assert.assertEquals;

import com.dalnora.sdk.admob.AdmobLoader;
import com.dalnora.sdk.bean.LhConfig;
import com.dalnora.sdk.bean.PlaceInfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseLoaderTest {

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @Test
    public void placesAreFilteredByChannelAndAdTypeInConfigOrder() {
        // B differs only in channel and C only in ad type, so each filter is tested alone; D after
        // C shows that order is kept rather than grouped by type.
        BaseLoader.globalConfig = new Gson().fromJson("{\"place\":["
                + "{\"position\":\"A\",\"adType\":\"banner\",\"channelType\":\"admob\"},"
                + "{\"position\":\"B\",\"adType\":\"banner\",\"channelType\":\"mopub\"},"
                + "{\"position\":\"C\",\"adType\":\"interstitial\",\"channelType\":\"admob\"},"
                + "{\"position\":\"D\",\"adType\":\"banner\",\"channelType\":\"admob\"}]}", LhConfig.class);
        // An Application and a null second argument are enough here, since the test relies only on
        // the static config.
        BaseLoader loader = new AdmobLoader(RuntimeEnvironment.getApplication(), null);

        // Banner places of admob: A and D. Dropping the type filter adds C in its config position.
        assertEquals(Arrays.asList("A", "D"), positions(loader.placeInfos("banner")));
        assertEquals(Arrays.asList("A", "C", "D"), positions(loader.placeInfos()));
    }

    /**
     * Reduces places to their positions so the lists compare with plain equals.
     */
    private static List<String> positions(List<PlaceInfo> places) {
        List<String> positions = new ArrayList<>();
        for (PlaceInfo place : places) {
            positions.add(place.getPosition());
        }
        return positions;
    }
}
