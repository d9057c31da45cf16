package com.bravotra.sdk.adapters;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravotra.android.BravotraSDK;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.BravoTraAdapterConfiguration;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.quavera.skateparty2lite.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoPubRewardedAdapterTest {
    private Activity _activity;

    @Before
    public void start() {
        MoPubRewardedVideoManager.heard.clear();
        BravotraSDK.context = null;
        BravotraSDK.lastInterstitial = null;
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MoPubRewardedAdapter Load(Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        MoPubRewardedAdapter adapter = new MoPubRewardedAdapter();
        adapter.internalLoad(_activity, localExtras, serverExtras);
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    private static Map<String, String> Invh(String invh) {
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("invh", invh);
        return serverExtras;
    }

    private static Map<String, Object> Floor(String floor) {
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("r_floor", floor);
        return localExtras;
    }

    @Test
    public void mopubInitializesBravotra() {
        MoPub.initializeSdk(_activity, new SdkConfiguration.Builder("unit").withAdditionalNetwork(BravoTraAdapterConfiguration.class.getName()).build(), () -> { });
        assertSame(_activity, BravotraSDK.context);
    }

    @Test
    public void rewardedVideoReachesMoPub() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(_activity).edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "TC1").commit();
        Map<String, Object> localExtras = Floor("0.5");
        localExtras.put("demo_age", "30");
        localExtras.put("demo_gender", "f");
        localExtras.put("keywords", "skate");
        Location location = new Location("test");
        location.setLatitude(48.5);
        location.setLongitude(16.25);
        localExtras.put("location", location);
        localExtras.put("mopub-intent-ad-report", "report-7");
        MoPubRewardedAdapter adapter = Load(localExtras, Invh("h1"));

        BravotraSDK.MFXInterstitial ad = BravotraSDK.lastInterstitial;
        assertEquals("h1", ad.invh);
        assertEquals(0.5f, ad.floorPrice, 0);
        assertEquals("mopub", ad.adapterName);
        assertEquals(asList("30", "f", "skate", 48.5, 16.25, 1, "TC1"), asList(BravotraSDK.demoAge, BravotraSDK.demoGender, BravotraSDK.demoKeywords,
                BravotraSDK.latitude, BravotraSDK.longitude, BravotraSDK.gdprApplies, BravotraSDK.gdprConsent));
        assertTrue(ShadowLog.getLogsForTag("BravotraSDK").stream().anyMatch(log -> log.msg.contains("report-7")));

        assertTrue(adapter.internalHasVideo());
        adapter.internalShow();
        ad.click("https://ad.test");
        ad.close();
        assertEquals(asList("loaded MoPubRewardedAdapter Bravotra", "started MoPubRewardedAdapter Bravotra", "completed MoPubRewardedAdapter Bravotra 1",
                "clicked MoPubRewardedAdapter Bravotra", "closed MoPubRewardedAdapter Bravotra"), MoPubRewardedVideoManager.heard);
        adapter.internalInvalidate();
        assertTrue(ad.released);
        assertFalse(adapter.internalHasVideo());
    }

    @Test
    public void badExtrasAndFailuresReachMoPub() throws Exception {
        Load(new HashMap<>(), new HashMap<>());
        Load(new HashMap<>(), Invh(""));
        assertNull(BravotraSDK.lastInterstitial);
        Map<String, Object> badLocation = new HashMap<>();
        badLocation.put("location", "here");
        Load(badLocation, Invh("h1"));
        Load(Floor("cheap"), Invh("h2"));
        assertEquals(0f, BravotraSDK.lastInterstitial.floorPrice, 0);
        BravotraSDK.failNextLoad("no fill");
        Load(new HashMap<>(), Invh("h3"));
        assertEquals(asList("failed MoPubRewardedAdapter Bravotra ADAPTER_CONFIGURATION_ERROR", "failed MoPubRewardedAdapter Bravotra ADAPTER_CONFIGURATION_ERROR",
                "failed MoPubRewardedAdapter Bravotra ADAPTER_CONFIGURATION_ERROR", "loaded MoPubRewardedAdapter Bravotra",
                "failed MoPubRewardedAdapter Bravotra INTERNAL_ERROR"), MoPubRewardedVideoManager.heard);
    }
}
