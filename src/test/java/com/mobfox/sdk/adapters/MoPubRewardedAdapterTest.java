/*
 * Checks the MobFox rewarded adapter under Robolectric against MoPub's initialization, its load
 * extras and the consent stored in default preferences. Each test starts from cleared static
 * records and a MainActivity that went through create, start and resume. Loads go through the Load
 * helper, which idles the main looper so posted callbacks have run before assertions. The
 * assertions read fields that MobfoxSDK records and the ordered heard list of
 * MoPubRewardedVideoManager, so both the values and the order of callbacks are checked.
 */
package com.mobfox.sdk.adapters;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mobfox.android.MobfoxSDK;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MobFoxAdapterConfiguration;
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
        // Clears the static records the assertions read, so each test sees only its own calls; a
        // leftover lastInterstitial would break the assertNull in the failure test.
        MoPubRewardedVideoManager.heard.clear();
        MobfoxSDK.context = null;
        MobfoxSDK.lastInterstitial = null;
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MoPubRewardedAdapter Load(Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        MoPubRewardedAdapter adapter = new MoPubRewardedAdapter();
        adapter.internalLoad(_activity, localExtras, serverExtras);
        // Runs whatever the load posted to the main looper, so loaded or failed callbacks are
        // already in heard when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    private static Map<String, String> Invh(String invh) {
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("invh", invh);
        return serverExtras;
    }

    /**
     * The floor goes in as a string, so the failure test can pass a non-number such as "cheap".
     */
    private static Map<String, Object> Floor(String floor) {
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("r_floor", floor);
        return localExtras;
    }

    @Test
    public void mopubInitializesMobFox() {
        // Registers MobFoxAdapterConfiguration as an additional network; its initializeNetwork
        // passes the context straight to MobfoxSDK.init, so the same activity object is expected
        // back.
        MoPub.initializeSdk(_activity, new SdkConfiguration.Builder("unit").withAdditionalNetwork(MobFoxAdapterConfiguration.class.getName()).build(), () -> { });
        assertSame(_activity, MobfoxSDK.context);
    }

    @Test
    public void rewardedVideoReachesMoPub() throws Exception {
        // commit writes synchronously, so handleGDPR reads 1 and "TC1" during the load and the
        // list assertion below expects exactly those.
        PreferenceManager.getDefaultSharedPreferences(_activity).edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "TC1").commit();
        Map<String, Object> localExtras = Floor("0.5");
        localExtras.put("demo_age", "30");
        localExtras.put("demo_gender", "f");
        localExtras.put("keywords", "skate");
        Location location = new Location("test");
        location.setLatitude(48.5);
        location.setLongitude(16.25);
        localExtras.put("location", location);
        // setAdReport logs this value, and the assertion looks for report-7 among the logs under
        // the MobfoxSDK tag.
        localExtras.put("mopub-intent-ad-report", "report-7");
        MoPubRewardedAdapter adapter = Load(localExtras, Invh("h1"));

        MobfoxSDK.MFXInterstitial ad = MobfoxSDK.lastInterstitial;
        assertEquals("h1", ad.invh);
        // The string "0.5" must arrive as the float 0.5 with no tolerance.
        assertEquals(0.5f, ad.floorPrice, 0);
        assertEquals("mopub", ad.adapterName);
        assertEquals(asList("30", "f", "skate", 48.5, 16.25, 1, "TC1"), asList(MobfoxSDK.demoAge, MobfoxSDK.demoGender, MobfoxSDK.demoKeywords,
                MobfoxSDK.latitude, MobfoxSDK.longitude, MobfoxSDK.gdprApplies, MobfoxSDK.gdprConsent));
        assertTrue(ShadowLog.getLogsForTag("MobfoxSDK").stream().anyMatch(log -> log.msg.contains("report-7")));

        assertTrue(adapter.internalHasVideo());
        adapter.internalShow();
        ad.click("https://ad.test");
        ad.close();
        // Callbacks must arrive in exactly this order: loaded, started, completed, clicked,
        // closed.
        assertEquals(asList("loaded MoPubRewardedAdapter Mobfox", "started MoPubRewardedAdapter Mobfox", "completed MoPubRewardedAdapter Mobfox 1",
                "clicked MoPubRewardedAdapter Mobfox", "closed MoPubRewardedAdapter Mobfox"), MoPubRewardedVideoManager.heard);
        // Invalidating must release the interstitial and make internalHasVideo report false.
        adapter.internalInvalidate();
        assertTrue(ad.released);
        assertFalse(adapter.internalHasVideo());
    }

    @Test
    public void badExtrasAndFailuresReachMoPub() throws Exception {
        // A missing invh and an empty invh both fail before any interstitial is created, as the
        // assertNull after them shows.
        Load(new HashMap<>(), new HashMap<>());
        Load(new HashMap<>(), Invh(""));
        assertNull(MobfoxSDK.lastInterstitial);
        Map<String, Object> badLocation = new HashMap<>();
        badLocation.put("location", "here");
        // A location given as a string fails with a configuration error, while an unparseable
        // floor still loads with floor 0.
        Load(badLocation, Invh("h1"));
        Load(Floor("cheap"), Invh("h2"));
        assertEquals(0f, MobfoxSDK.lastInterstitial.floorPrice, 0);
        // The next load fails with "no fill", which the expected list shows reaching MoPub as
        // INTERNAL_ERROR.
        MobfoxSDK.failNextLoad("no fill");
        Load(new HashMap<>(), Invh("h3"));
        assertEquals(asList("failed MoPubRewardedAdapter Mobfox ADAPTER_CONFIGURATION_ERROR", "failed MoPubRewardedAdapter Mobfox ADAPTER_CONFIGURATION_ERROR",
                "failed MoPubRewardedAdapter Mobfox ADAPTER_CONFIGURATION_ERROR", "loaded MoPubRewardedAdapter Mobfox",
                "failed MoPubRewardedAdapter Mobfox INTERNAL_ERROR"), MoPubRewardedVideoManager.heard);
    }
}
