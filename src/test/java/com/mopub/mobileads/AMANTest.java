/*
 * Checks the Amazon banner adapter and its network configuration under Robolectric. One test
 * covers when the app key is set and how the testing and logging flags follow the extras; the
 * others load banners through the Load helper and check the chosen AdSize, pixel layout size,
 * request options, error mapping and invalidation. The two listeners write to _heard in call
 * order, so each test compares the full ordered list. The static initialization flag and the
 * registered app key are reset before each test, because the key is set only once.
 */
package com.mopub.mobileads;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.mopub.common.MoPub;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.SdkConfiguration;
import com.quavera.skateparty2lite.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AMANTest {
    /**
     * Load callbacks add "loaded" or the error code's name, and interaction callbacks add
     * "expanded" or "collapsed".
     */
    private final List<String> _heard = new ArrayList<>();
    private final BaseAd.LoadListener _load = new BaseAd.LoadListener() {
        public void onAdLoaded() { _heard.add("loaded"); }
        public void onAdLoadFailed(MoPubErrorCode errorCode) { _heard.add(errorCode.name()); }
    };
    private final BaseAd.InteractionListener _interaction = new BaseAd.InteractionListener() {
        public void onAdExpanded() { _heard.add("expanded"); }
        public void onAdCollapsed() { _heard.add("collapsed"); }
    };

    @Before
    public void reset() {
        // The key is set only once per process, so the static flag is cleared by reflection to let
        // each test set it again.
        ReflectionHelpers.setStaticField(AMANAdapterConfiguration.class, "_IsInitialized", false);
        AdRegistration.appKey = null;
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException at the
     * last key.
     */
    private static Map<String, String> Extras(String... keysAndValues) {
        Map<String, String> extras = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return extras;
    }

    private AdLayout Load(Activity activity, AMANBanner banner, Integer width, Integer height, Map<String, String> extras) throws Exception {
        // Idles the main looper so the load callback has reached _heard, then returns the view the
        // banner now holds.
        banner.internalLoad(activity, new AdData(width, height, extras), _load, _interaction);
        shadowOf(Looper.getMainLooper()).idle();
        return (AdLayout) banner.internalGetAdView();
    }

    @Test
    public void keyIsSetOnceAndFlagsOnEveryCall() {
        List<MoPubErrorCode> codes = new ArrayList<>();
        OnNetworkInitializationFinishedListener listener = (clazz, code) -> codes.add(code);
        AMANAdapterConfiguration configuration = new AMANAdapterConfiguration();
        // A null configuration and an empty appKey each report ADAPTER_CONFIGURATION_ERROR and
        // leave the key unset.
        configuration.initializeNetwork(RuntimeEnvironment.getApplication(), null, listener);
        configuration.initializeNetwork(RuntimeEnvironment.getApplication(), Extras("appKey", ""), listener);
        // Per the assertions, enableTesting with the value "false" still turns testing on, so the
        // flags follow the presence of a key rather than its value.
        AMANAdapterConfiguration.InitializeAMAN(Extras("enableTesting", "false"));
        assertNull(AdRegistration.appKey);
        assertTrue(AdRegistration.testing);
        configuration.initializeNetwork(RuntimeEnvironment.getApplication(), Extras("appKey", "first"), listener);
        // The key "second" is ignored because "first" was already set, but the flags are applied
        // again: testing goes off because its key is absent, and logging goes on though its value
        // is empty.
        AMANAdapterConfiguration.InitializeAMAN(Extras("appKey", "second", "enableLogging", ""));
        assertEquals(asList(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS), codes);
        assertEquals("first", AdRegistration.appKey);
        assertFalse(AdRegistration.testing);
        assertTrue(AdRegistration.logging);
    }

    @Test
    public void bannerLoadsScaledAndReports() throws Exception {
        // At xhdpi one dp is two pixels, so a 320x50 ad is laid out at 640 by 100 pixels.
        RuntimeEnvironment.setQualifiers("xhdpi");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMANBanner banner = new AMANBanner();
        AdLayout layout = Load(activity, banner, 320, 50, Extras("appKey", "k", "floor", "25"));
        assertEquals(AdSize.SIZE_320x50, layout.getAdSize());
        assertEquals(640, layout.getLayoutParams().width);
        assertEquals(100, layout.getLayoutParams().height);
        // With testing off, the request carries geo location and the whole floor 25.
        assertTrue(layout.lastOptions.geoLocation);
        assertEquals(25, layout.lastOptions.floorPrice);
        layout.expand(true);
        layout.expand(false);
        assertEquals(asList("loaded", "expanded", "collapsed"), _heard);
        // Invalidating must destroy the layout and drop the banner's view.
        banner.internalInvalidate();
        assertTrue(layout.destroyed);
        assertNull(banner.internalGetAdView());
    }

    @Test
    public void sizeFollowsRequestAndDevice() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a phone, 300x250 is kept, while 728x90 and a missing size both fall back to 320x50.
        assertEquals(AdSize.SIZE_300x250, Load(activity, new AMANBanner(), 300, 250, Extras()).getAdSize());
        assertEquals(AdSize.SIZE_320x50, Load(activity, new AMANBanner(), 728, 90, Extras()).getAdSize());
        assertEquals(AdSize.SIZE_320x50, Load(activity, new AMANBanner(), null, null, Extras()).getAdSize());
        // A smallest width of 800dp makes the tablet sizes available: 728x90 and 600x90 are kept,
        // and 468x60 becomes 1024x50.
        RuntimeEnvironment.setQualifiers("sw800dp");
        assertEquals(AdSize.SIZE_728x90, Load(activity, new AMANBanner(), 728, 90, Extras()).getAdSize());
        assertEquals(AdSize.SIZE_600x90, Load(activity, new AMANBanner(), 600, 90, Extras()).getAdSize());
        assertEquals(AdSize.SIZE_1024x50, Load(activity, new AMANBanner(), 468, 60, Extras()).getAdSize());
        String manufacturer = Build.MANUFACTURER;
        // With the manufacturer reported as Amazon, a 728x90 request gets 600x90 instead; the
        // finally block restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        try {
            assertEquals(AdSize.SIZE_600x90, Load(activity, new AMANBanner(), 728, 90, Extras()).getAdSize());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }

    @Test
    public void eachAmazonErrorMapsToMoPubAndTheLayoutIsKept() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMANBanner banner = new AMANBanner();
        AdLayout first = Load(activity, banner, 320, 50, Extras());
        // Each failed load returns the same layout the first load created, and its size stays
        // 320x50 though 300x250 is requested; the codes map in the order values() lists them.
        for (AdError.ErrorCode code : AdError.ErrorCode.values()) {
            AdLayout.failNextLoad(code);
            assertSame(first, Load(activity, banner, 300, 250, Extras()));
        }
        assertEquals(asList("loaded", "ADAPTER_CONFIGURATION_ERROR", "ADAPTER_CONFIGURATION_ERROR", "NO_CONNECTION", "NETWORK_TIMEOUT", "NETWORK_NO_FILL"), _heard);
        assertEquals(AdSize.SIZE_320x50, first.getAdSize());
    }

    @Test
    public void testingSkipsTargetingAndTheFloorMustBeWhole() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The presence of enableTesting drops geo location and the floor, so 25 becomes 0.
        AdLayout testing = Load(activity, new AMANBanner(), 320, 50, Extras("enableTesting", "", "floor", "25"));
        assertFalse(testing.lastOptions.geoLocation);
        assertEquals(0, testing.lastOptions.floorPrice);
        // A fractional floor such as 1.5 is not whole and gives 0, while geo location stays on.
        AdLayout fractional = Load(activity, new AMANBanner(), 320, 50, Extras("floor", "1.5"));
        assertTrue(fractional.lastOptions.geoLocation);
        assertEquals(0, fractional.lastOptions.floorPrice);
    }
}
