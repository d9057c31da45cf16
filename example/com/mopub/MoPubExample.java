/*
 * Drives the MoPub mediation layer inside a Robolectric test: it starts the launcher activity,
 * initializes MoPub with two adapter configurations, then loads an AMAN banner and a MobFox
 * rewarded adapter through their internal entry points and prints what each produced. After each
 * asynchronous step the main looper is idled, so work posted there runs before the next print
 * reads its effects. The extras maps are built once and reused across loads, and the failures are
 * armed between loads, so the same setup yields both the successful and the failing runs. The
 * strings gathered in MoPubRewardedVideoManager.heard are printed last.
 */
package com.mopub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.mobfox.android.MobfoxSDK;
import com.mobfox.sdk.adapters.MoPubRewardedAdapter;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AMANAdapterConfiguration;
import com.mopub.mobileads.AMANBanner;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MobFoxAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.quavera.skateparty2lite.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** MoPub's part: initializes the adapter configurations, loads and shows through the adapters, prints what it heard. */
@RunWith(RobolectricTestRunner.class)
public class MoPubExample {
    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it can serve as a
        // context and answer the package-manager lookup below.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every MoPub log line goes to standard output with its class name; the method name and id
        // are dropped.
        MoPubLog.addLogger((className, methodName, id, message) -> System.out.println("MoPub log: [" + className + "] " + message));

        // Initialization, with the AMAN app key from the manifest, as the mediator bridge builds it.
        String amanAppKey = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("AMANAppKey");
        // The manifest key is passed as the "appKey" entry of the AMAN configuration map, and the
        // same value is put in the banner extras further down.
        Map<String, String> amanConfig = new HashMap<>();
        amanConfig.put("appKey", amanAppKey);
        // Both adapter configurations are named by class string; only AMAN gets a mediated
        // configuration map, while MobFox is added without one.
        SdkConfiguration configuration = new SdkConfiguration.Builder("example-ad-unit").withLogLevel(MoPubLog.LogLevel.DEBUG)
                .withAdditionalNetwork("com.mopub.mobileads.AMANAdapterConfiguration")
                .withMediatedNetworkConfiguration("com.mopub.mobileads.AMANAdapterConfiguration", amanConfig)
                .withAdditionalNetwork("com.mopub.mobileads.MobFoxAdapterConfiguration").build();
        // The lambda prints only when MoPub calls back to report that initialization finished.
        MoPub.initializeSdk(activity, configuration, () -> System.out.println("MoPub: SDK initialized"));
        // Idling runs whatever initialization posted to the main looper before the MobFox context
        // and AMAN app key are read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MobFox initialized with " + MobfoxSDK.context + ", AMAN app key " + AdRegistration.appKey);
        // Fresh configuration instances are made only to query name, adapter version, network SDK
        // version and bidding token; the token call needs the activity as context.
        for (BaseAdapterConfiguration adapter : new BaseAdapterConfiguration[] {new AMANAdapterConfiguration(), new MobFoxAdapterConfiguration()}) {
            System.out.println(adapter.getMoPubNetworkName() + ": adapter " + adapter.getAdapterVersion() + ", network SDK " + adapter.getNetworkSdkVersion()
                    + ", bidding token " + adapter.getBiddingToken(activity));
        }

        // An AMAN banner: one that loads, expands and collapses, then one that gets no fill.
        BaseAd.LoadListener loadListener = new BaseAd.LoadListener() {
            public void onAdLoaded() { System.out.println("MoPub: banner loaded"); }
            public void onAdLoadFailed(MoPubErrorCode errorCode) { System.out.println("MoPub: banner failed " + errorCode); }
        };
        // Both listeners are passed to each banner load below, so the failing second load reports
        // through the same printouts as the first.
        BaseAd.InteractionListener interactionListener = new BaseAd.InteractionListener() {
            public void onAdExpanded() { System.out.println("MoPub: banner expanded"); }
            public void onAdCollapsed() { System.out.println("MoPub: banner collapsed"); }
        };
        // The banner extras carry the app key again next to the floor, both as strings.
        Map<String, String> bannerExtras = new HashMap<>();
        bannerExtras.put("appKey", amanAppKey);
        bannerExtras.put("floor", "25");
        AMANBanner banner = new AMANBanner();
        // The size is passed as 320 by 50 in AdData; the load listener fires only after the looper
        // is idled on the next line.
        banner.internalLoad(activity, new AdData(320, 50, bannerExtras), loadListener, interactionListener);
        shadowOf(Looper.getMainLooper()).idle();
        // The view is read after the first, successful load and cast to AdLayout so its size,
        // layout parameters and last request options can be printed.
        AdLayout layout = (AdLayout) banner.internalGetAdView();
        System.out.println("AMAN layout " + layout.getAdSize() + " as " + layout.getLayoutParams().width + "x" + layout.getLayoutParams().height
                + " px, geolocation " + layout.lastOptions.geoLocation + ", floor " + layout.lastOptions.floorPrice);
        // Expanding and then collapsing the same layout drives the interaction listener's two
        // callbacks in that order.
        layout.expand(true);
        layout.expand(false);
        // Armed before the second load, which reuses the same size and extras, so that load ends
        // in NO_FILL and is reported through onAdLoadFailed.
        AdLayout.failNextLoad(AdError.ErrorCode.NO_FILL);
        banner.internalLoad(activity, new AdData(320, 50, bannerExtras), loadListener, interactionListener);
        shadowOf(Looper.getMainLooper()).idle();
        // Invalidating after the failed load; the print then shows whether the layout captured
        // earlier was destroyed and what view the banner still returns.
        banner.internalInvalidate();
        System.out.println("AMAN layout destroyed " + layout.destroyed + ", ad view " + banner.internalGetAdView());

        // A MobFox rewarded video: loaded, shown, clicked and closed; then a load that fails.
        Map<String, Object> localExtras = new HashMap<>();
        // Local extras are Object-valued so the Location can sit among the string entries; age and
        // floor are given as strings.
        localExtras.put("demo_age", "30");
        localExtras.put("keywords", "skate");
        localExtras.put("r_floor", "0.5");
        Location location = new Location("example");
        location.setLatitude(48.2);
        location.setLongitude(16.4);
        localExtras.put("location", location);
        localExtras.put("mopub-intent-ad-report", "example ad report");
        Map<String, String> serverExtras = new HashMap<>();
        // invh is the only server extra; its value is printed back from the request object after
        // the load.
        serverExtras.put("invh", "example-invh");
        MoPubRewardedAdapter rewarded = new MoPubRewardedAdapter();
        // Load and then idle, so the MobfoxSDK fields printed next reflect this request.
        rewarded.internalLoad(activity, localExtras, serverExtras);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MobFox demo age " + MobfoxSDK.demoAge + ", keywords " + MobfoxSDK.demoKeywords + ", at " + MobfoxSDK.latitude + "," + MobfoxSDK.longitude);
        System.out.println("MobFox request " + MobfoxSDK.lastInterstitial.invh + ", floor " + MobfoxSDK.lastInterstitial.floorPrice + ", GDPR applies "
                + MobfoxSDK.gdprApplies + ", consent '" + MobfoxSDK.gdprConsent + "'");
        System.out.println("video available " + rewarded.internalHasVideo());
        rewarded.internalShow();
        // Click and close act on MobfoxSDK.lastInterstitial, the same request object whose invh
        // and floor were printed above.
        MobfoxSDK.lastInterstitial.click("https://example.com/ad");
        MobfoxSDK.lastInterstitial.close();
        // Armed before invalidation and the reload below, which reuses the same local and server
        // extras.
        MobfoxSDK.failNextLoad("no ads");
        rewarded.internalInvalidate();
        System.out.println("video available after invalidate " + rewarded.internalHasVideo());
        rewarded.internalLoad(activity, localExtras, serverExtras);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the server extras removes invh, so the final load runs without it; no idle
        // follows, so only what that load does synchronously is recorded.
        serverExtras.clear();
        rewarded.internalLoad(activity, localExtras, serverExtras);
        // Prints the collected strings once all loads are done, in list order.
        for (String heard : MoPubRewardedVideoManager.heard) {
            System.out.println("MoPub heard: " + heard);
        }
    }
}
