/*
 * Drives the MoPub ad mediator bridge as the native core does, from setting up the main activity
 * through initialization, banners, interstitials, rewarded videos, bidder keywords and log
 * forwarding. Start resets the recorded native calls, empties the platform helper's listeners and
 * MoPub's loggers through reflection, turns MoPub logging off and marks Audience Network
 * uninitialized, so state from an earlier test does not carry over. Call searches the base
 * AdMediatorBridgeHelper and then the MoPub subclass, matching argument types so that overloads
 * are picked by shape. Reached drains the main looper and then empties the recorded calls, so each
 * assertion on it covers only what happened since the previous one. The later tests pin the rules
 * the jobs rest on: which activity owns a banner or an interstitial, orientation updates, and
 * debug keywords.
 */
package com.torverel.ivorysdk.mopub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdRequest;
import com.facebook.ads.AudienceNetworkAds;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedAds;
import com.mopub.mobileads.MoPubView;
import com.quavera.skateparty2lite.MainActivity;
import com.torverel.ivorysdk.core.AdMediatorBridgeHelper;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.stub.NativeCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The MoPub bridge driven as the native core drives it, from the launcher activity on. */
@RunWith(RobolectricTestRunner.class)
public class MoPubAdMediatorBridgeHelperTest {
    /**
     * Bidder parameters for an APS banner slot; its slot id and its size, written as 320x50,
     * reappear in the amzn_slot and amzn_size keywords the tests expect.
     */
    private static final String APS_BANNER = "{\"width\":320,\"height\":50,\"slotUUID\":\"slot-b\"}";

    /**
     * Controller of the first activity; tests pause and resume it to move focus to and from a
     * second activity.
     */
    private ActivityController<MainActivity> _main;
    /**
     * JUnit builds a new test object per test method, so each test gets its own bridge.
     */
    private final MoPubAdMediatorBridgeHelper _bridge = new MoPubAdMediatorBridgeHelper();

    @Before
    public void Start() throws Exception {
        NativeCore.Reset();
        ((Collection<?>) Static(PlatformHelper.class, "_listeners").get(PlatformHelper.Instance)).clear();
        ((Collection<?>) Static(MoPubLog.class, "_loggers").get(null)).clear();
        MoPubLog.setLogLevel(MoPubLog.LogLevel.NONE);
        // Clears Audience Network's initialized flag so each test's initialization goes through it
        // again.
        Static(AudienceNetworkAds.class, "_initialized").set(null, false);
        // The activity is set up after the resets, so anything it registers lands in the emptied
        // collections.
        _main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Returns a declared field, static or not, made accessible; callers pass null as the target
     * for a static field.
     */
    private static Field Static(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Calls the bridge's method as JNI does, whatever its access (the core's own, in the base class, first). */
    private Object Call(String name, Object... args) throws Exception {
        // Base class first, then the MoPub subclass; abstract declarations are passed over so a
        // concrete method is found.
        for (Class<?> type : new Class<?>[] {AdMediatorBridgeHelper.class, MoPubAdMediatorBridgeHelper.class}) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && !Modifier.isAbstract(method.getModifiers()) && Fits(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    // The looper is not drained here; tests follow with Idle or Reached where
                    // posted work matters.
                    return method.invoke(_bridge, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * A null argument fits any parameter. A primitive parameter fits only a boxed Float for float
     * or a boxed Integer for int, so other primitive parameters never match a non-null argument.
     */
    private static boolean Fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            boolean boxed = types[i] == float.class && args[i] instanceof Float || types[i] == int.class && args[i] instanceof Integer;
            if (args[i] != null && !(types[i].isPrimitive() ? boxed : types[i].isInstance(args[i]))) {
                return false;
            }
        }
        return true;
    }

    private static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bridge callbacks that reached the core since the last look, without their class name. */
    private static List<String> Reached() {
        Idle();
        List<String> names = new ArrayList<>();
        for (NativeCore.Received received : NativeCore.calls) {
            // Only bridge callbacks are kept in the result; every other recorded call is dropped
            // with them when the list is cleared below.
            if (received.name.startsWith("AdMediatorBridgeHelper.On")) {
                // A second argument, when present, follows after a space, so a failed load reads,
                // for example, OnBannerLoadFailedNative NETWORK_NO_FILL.
                names.add(received.name.substring("AdMediatorBridgeHelper.".length()) + (received.args.length > 1 ? " " + received.args[1] : ""));
            }
        }
        // Clearing means the next Reached reports only later callbacks.
        NativeCore.calls.clear();
        return names;
    }

    /**
     * Messages Robolectric captured for the tag since the test began, in order.
     */
    private static List<String> Logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Counts the lines containing the fragment; used where other lines with the same tag may also
     * be present.
     */
    private static long Count(List<String> lines, String part) {
        return lines.stream().filter(line -> line.contains(part)).count();
    }

    /**
     * Initializes with the default GDPR status and expects exactly one callback after the looper
     * drains, the SDK-initialized one.
     */
    private void Initialize() throws Exception {
        assertEquals(true, Call("Initialize", "app-unit"));
        assertEquals(List.of("OnSDKInitializedNative"), Reached());
    }

    /**
     * Two ad units, unit-a at 320 by 50 and unit-b at 728 by 90, with the optional bidder set for
     * the first only.
     */
    private Object LoadBanner(String name, String bidderName, String bidderParams) throws Exception {
        return Call("LoadBanner", name, 320f, 50f, new String[] {"unit-a", "unit-b"}, new float[] {320, 728}, new float[] {50, 90},
                new String[] {bidderName, null}, new String[] {bidderParams, null});
    }

    /**
     * The banner is a container whose first child is the MoPub view currently shown.
     */
    private static MoPubView Shown(Object banner) {
        return (MoPubView) ((ViewGroup) banner).getChildAt(0);
    }

    private static ViewGroup Content(ActivityController<MainActivity> controller) {
        return controller.get().findViewById(android.R.id.content);
    }

    // Jobs

    @Test
    public void InitializesTheBiddersThenMoPubOnceTheGDPRStatusIsKnown() throws Exception {
        // While the GDPR status is still initializing, Initialize returns true but no bidder
        // starts, so AppLovin logs nothing.
        NativeCore.SetGDPRStatus(PlatformHelper.SubjectToGDPRStatus.Initializing.ordinal(), false);
        assertEquals(true, Call("Initialize", "app-unit"));
        Idle();
        assertTrue(Logs("AppLovin").isEmpty());

        // Once the status is known with consent true, InMobi, Tapjoy and Verizon initialize with
        // their sample ids, InMobi with that consent.
        NativeCore.SetGDPRStatus(PlatformHelper.SubjectToGDPRStatus.SubjectToGDPR.ordinal(), true);
        assertTrue(Logs("InMobi").get(1).contains("sample-inmobi-account-id with consent {\"gdpr_consent_available\":true,\"gdpr\":\"1\"}"));
        assertTrue(Logs("Tapjoy").get(0).contains("sample-tapjoy-sdk-key"));
        assertEquals(List.of("Initialized with site sample-verizon-site-id"), Logs("Verizon"));
        // AppLovin, Audience Network, InMobi and Tapjoy each report before MoPub starts.
        for (int bidder = 0; bidder < 4; bidder++) {
            assertEquals(0, Count(Logs("MoPub"), "Initializing with ad unit"));
            // Each runOneTask finishes one bidder's initialization, and MoPub's own must not be
            // logged until all four have reported.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(List.of("OnSDKInitializedNative"), Reached());
        // MoPub then initializes once with the app unit, initializes the Fyber and Amazon
        // adapters, and skips one adapter configuration.
        assertEquals(1, Count(Logs("MoPub"), "Initializing with ad unit app-unit"));
        assertEquals(1, Count(Logs("MoPub"), "FyberAdapterConfiguration fyber ADAPTER_INITIALIZATION_SUCCESS"));
        assertEquals(1, Count(Logs("MoPub"), "AMANAdapterConfiguration AmazonMobileAdNetwork ADAPTER_INITIALIZATION_SUCCESS"));
        assertEquals(1, Count(Logs("MoPub"), "Skipping adapter configuration com.mopub.mobileads.SnapAdapterConfiguration"));
        // APS is registered in this order: app id, MRAID policy, CMP flavor, then EXPLICIT_YES,
        // matching the consent given above.
        assertEquals(List.of("Registered app sample-aps-application-id", "MRAID policy MOPUB", "CMP flavor MOPUB_CMP", "Consent status EXPLICIT_YES"), Logs("APS"));

        // Pausing the activity is forwarded to MoPub's lifecycle handling.
        _main.pause();
        assertEquals(1, Count(Logs("MoPub"), "[MoPub][onPause] CUSTOM MainActivity"));
        // A rewarded ad loaded directly through MoPub still reaches the core through the bridge's
        // rewarded listener.
        MoPubRewardedAds.loadRewardedAd("rewarded-unit");
        assertEquals(List.of("OnRewardedVideoLoadedNative"), Reached());
    }

    @Test
    public void ShowsAndHidesABannerByName() throws Exception {
        Initialize();
        Object banner = LoadBanner("main", null, null);
        assertEquals(List.of("OnBannerLoadedNative"), Reached());
        // Loading under a name already loaded returns the same banner object.
        assertSame(banner, LoadBanner("main", null, null));
        // The regex pulls the bracketed unit out of the last MoPub line, showing the first ad unit
        // was loaded.
        assertEquals("unit-a", Logs("MoPub").get(Logs("MoPub").size() - 1).replaceAll(".*\\[(unit-.)\\].*", "$1"));

        assertEquals(true, Call("ShowBanner", banner));
        ViewGroup content = Content(_main);
        assertSame(content, ((View) banner).getParent());
        // Bottom centre, as the core computes it.
        assertEquals(content.getHeight() - ((View) banner).getLayoutParams().height, ((FrameLayout.LayoutParams) ((View) banner).getLayoutParams()).topMargin);
        assertEquals(true, Call("IsBannerShown", banner));

        Call("HideBanner", banner);
        assertEquals(false, Call("IsBannerShown", banner));
        // Unloading empties the container, and the same name then loads a new banner object.
        Call("UnloadBanner", banner);
        assertEquals(0, ((ViewGroup) banner).getChildCount());
        assertNotSame(banner, LoadBanner("main", null, null));
    }

    @Test
    public void ShowsAnInterstitialAndLoadsItAgainAfterItCloses() throws Exception {
        Initialize();
        Object interstitial = Call("LoadInterstitial", "interstitial-unit", null, null);
        assertEquals(List.of("OnInterstitialLoadedNative"), Reached());
        assertEquals(true, Call("IsInterstitialLoaded", interstitial));
        assertEquals(true, Call("ShowInterstitial", interstitial));
        Idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the content view and dismissing the dialog drive the click and hide callbacks,
        // in the order asserted below.
        dialog.dismiss();
        assertEquals(List.of("OnInterstitialWillShowNative", "OnInterstitialShownNative", "OnInterstitialClickedNative",
                "OnInterstitialWillHideNative", "OnInterstitialHiddenNative"), Reached());
        // A shown interstitial stops counting as loaded until it loads again.
        assertEquals(false, Call("IsInterstitialLoaded", interstitial));

        // Loading the same unit again returns the existing object and reports loading, then
        // loaded.
        assertSame(interstitial, Call("LoadInterstitial", "interstitial-unit", null, null));
        assertEquals(List.of("OnInterstitialLoadingNative", "OnInterstitialLoadedNative"), Reached());
        Call("UnloadInterstitial", interstitial);
        // After unloading, showing fails.
        assertEquals(false, Call("ShowInterstitial", interstitial));
    }

    @Test
    public void RewardsEachAdUnitOfACompletedVideo() throws Exception {
        Initialize();
        Object rewarded = Call("LoadRewardedVideo", "rewarded-a");
        assertEquals(List.of("OnRewardedVideoLoadedNative"), Reached());
        assertEquals(true, Call("IsRewardedVideoLoaded", rewarded));
        // Sets the reward MoPub reports for this unit on completion; the core receives it as JSON
        // with label and amount.
        MoPubRewardedAds.SetReward("rewarded-a", "coins", 10);
        assertEquals(true, Call("ShowRewardedVideo", rewarded));
        Idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        assertEquals(List.of("OnRewardedVideoWillShowNative", "OnRewardedVideoShownNative", "OnRewardedVideoClickedNative",
                "OnRewardedVideoRewardedNative {\"label\":\"coins\",\"amount\":10}", "OnRewardedVideoWillHideNative", "OnRewardedVideoHiddenNative"), Reached());

        // A completion naming several units rewards each of them, in no fixed order, with the same
        // reward JSON.
        _bridge.onRewardedAdCompleted(Set.of("rewarded-a", "rewarded-b"), MoPubReward.success("gems", 2));
        List<String> rewardedUnits = new ArrayList<>();
        for (NativeCore.Received received : NativeCore.CallsOf("AdMediatorBridgeHelper.OnRewardedVideoRewardedNative")) {
            assertEquals("{\"label\":\"gems\",\"amount\":2}", received.args[1]);
            rewardedUnits.add((String) received.args[0]);
        }
        assertEquals(Set.of("rewarded-a", "rewarded-b"), Set.copyOf(rewardedUnits));
        NativeCore.calls.clear();

        // The shown video no longer counts as loaded, so a second show fails.
        assertEquals(false, Call("ShowRewardedVideo", rewarded));
        // A show error reports a play failure with the error name. A reload reports loading and
        // then, because the next load is set to fail, a load failure with that code.
        _bridge.onRewardedAdShowError("rewarded-a", MoPubErrorCode.VIDEO_NOT_AVAILABLE);
        MoPubRewardedAds.FailNextLoad(MoPubErrorCode.NETWORK_TIMEOUT);
        assertEquals(true, Call("ReloadRewardedVideo", rewarded));
        assertEquals(List.of("OnRewardedVideoPlayFailedNative VIDEO_NOT_AVAILABLE", "OnRewardedVideoLoadingNative",
                "OnRewardedVideoLoadFailedNative NETWORK_TIMEOUT"), Reached());
    }

    @Test
    public void BiddersKeywordsReachTheMoPubAdsWhichLoadOnce() throws Exception {
        Initialize();
        Object banner = LoadBanner("aps", "AmazonPublisherServices", APS_BANNER);
        assertEquals(List.of("OnBannerLoadedNative"), Reached());
        // The first bid loads the view once; the bid after the load only renews its keywords.
        assertEquals(1, Count(Logs("MoPub"), "[unit-a] CUSTOM Loading banner with keywords amzn_slot:slot-b,amzn_size:320x50,amzn_bid:"));
        // The shown view keeps the bid keywords after its single load.
        assertTrue(Shown(banner).getKeywords().startsWith("amzn_slot:slot-b,amzn_size:320x50,amzn_bid:"));
        // One Loading banner line in the whole test so far, so the view loaded exactly once.
        assertEquals(1, Count(Logs("MoPub"), "Loading banner"));

        // A bid that fails with no fill still lets the interstitial load, and it is logged once.
        DTBAdRequest.FailNextLoad(new AdError(AdError.ErrorCode.NO_FILL, "no bid"));
        Object interstitial = Call("LoadInterstitial", "interstitial-unit", "AmazonPublisherServices", "{\"slotUUID\":\"slot-i\",\"isVideo\":true}");
        assertEquals(List.of("OnInterstitialLoadedNative"), Reached());
        assertEquals(1, Count(Logs("MoPub"), "[interstitial-unit] CUSTOM Loading interstitial in MainActivity with keywords "));

        // Ads without a bidder loaded while debug mode carries keywords get exactly those
        // keywords.
        NativeCore.SetDebug(true, "Debug:test");
        Object debugBanner = LoadBanner("debug", null, null);
        Object debugInterstitial = Call("LoadInterstitial", "debug-unit", null, null);
        Reached();
        assertEquals("Debug:test", Shown(debugBanner).getKeywords());
        assertEquals(1, Count(Logs("MoPub"), "[debug-unit] CUSTOM Loading interstitial in MainActivity with keywords Debug:test"));
        // RefreshDebugKeywords pushes the changed debug keywords onto views that already exist.
        NativeCore.SetDebug(true, "Debug:other");
        _bridge.RefreshDebugKeywords();
        assertEquals("Debug:other", Shown(debugBanner).getKeywords());

        // Unloaded ads leave no bidder helper behind.
        Call("UnloadBanner", banner);
        Call("UnloadBanner", debugBanner);
        Call("UnloadInterstitial", interstitial);
        Call("UnloadInterstitial", debugInterstitial);
        // Reads the bridge's private map of bidder helpers through reflection on this instance.
        assertTrue(((Map<?, ?>) Static(MoPubAdMediatorBridgeHelper.class, "_moPubBidderHelpers").get(_bridge)).isEmpty());
    }

    @Test
    public void MoPubLogLinesReachTheCoresDiagnosticsAndLog() throws Exception {
        // Once the bridge listens, each MoPub line reaches the core's log as the bracketed class
        // and method followed by the message.
        _bridge.ListenToLogs();
        Call("Initialize", "app-unit");
        Idle();
        List<String> lines = new ArrayList<>();
        for (NativeCore.Received received : NativeCore.CallsOf("PlatformHelper.LogNative")) {
            lines.add((String) received.args[0]);
        }
        assertTrue(lines.contains("[MoPub$1][onNetworkInitializationFinished] CUSTOM SmaatoAdapterConfiguration smaato ADAPTER_INITIALIZATION_SUCCESS"));
        // The same line is also filed as diagnostics under ads, class and method joined by dots,
        // with the message wrapped in JSON.
        boolean grouped = false;
        for (NativeCore.Received received : NativeCore.CallsOf("DebugModule.AddDiagnostics")) {
            grouped |= received.args[0].equals("ads.MoPub.onNetworkInitializationFinished")
                    && received.args[1].equals("{\"message\":\"CUSTOM SmaatoAdapterConfiguration smaato ADAPTER_INITIALIZATION_SUCCESS\"}");
        }
        assertTrue(grouped);

        NativeCore.calls.clear();
        // With no bidder the keywords are logged as null; the first log line after clearing is
        // this banner's load.
        Call("LoadBanner", "main", 320f, 50f, new String[] {"unit-a"}, new float[] {320}, new float[] {50}, new String[] {null}, new String[] {null});
        assertEquals("[MoPubView][loadAd] [unit-a] CUSTOM Loading banner with keywords null", NativeCore.CallsOf("PlatformHelper.LogNative").get(0).args[0]);
    }

    // Rules and branches the jobs rest on

    @Test
    public void BannerFollowsTheFocusedActivity() throws Exception {
        Initialize();
        Object banner = LoadBanner("main", null, null);
        Call("ShowBanner", banner);
        Reached();
        MoPubView mainView = Shown(banner);

        // Pausing the first activity and setting up a second moves focus. The next banner load is
        // set to fail with no fill.
        _main.pause();
        MoPubView.FailNextLoad(MoPubErrorCode.NETWORK_NO_FILL);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // The second activity's own view takes the banner over; the core hears its state.
        assertEquals(List.of("OnBannerLoadingNative", "OnBannerLoadFailedNative NETWORK_NO_FILL"), Reached());
        // The container moves into the second activity's content, and its only child is a new view
        // built with that activity as its context.
        assertSame(Content(second), ((View) banner).getParent());
        assertNotSame(mainView, Shown(banner));
        assertSame(second.get(), Shown(banner).getContext());
        assertEquals(1, ((ViewGroup) banner).getChildCount());

        // Events of the background view stay out of the core, but for the modal ones.
        _bridge.onBannerFailed(mainView, MoPubErrorCode.NETWORK_TIMEOUT);
        _bridge.onBannerExpanded(mainView);
        _bridge.onBannerCollapsed(Shown(banner));
        assertEquals(List.of("OnBannerModalShownNative", "OnBannerModalHiddenNative"), Reached());

        // A plain load retries the failed views only; an explicit reload every view not loading.
        LoadBanner("main", null, null);
        assertEquals(List.of("OnBannerLoadingNative", "OnBannerLoadedNative"), Reached());
        // Call does not drain the looper, so the load started by the first reload is still running
        // and the second reload is refused; the callbacks appear once Reached drains.
        assertEquals(true, Call("ReloadBanner", banner));
        assertEquals(false, Call("ReloadBanner", banner));
        assertEquals(List.of("OnBannerLoadingNative", "OnBannerLoadedNative"), Reached());

        // Returning focus to the first activity and destroying the second hands the banner back to
        // the original view and content, which reports loaded.
        second.pause();
        _main.resume();
        second.stop().destroy();
        assertEquals(List.of("OnBannerLoadedNative"), Reached());
        assertSame(mainView, Shown(banner));
        assertSame(Content(_main), ((View) banner).getParent());
    }

    @Test
    public void BannerViewsFollowTheAdUnitIndexAndTheOrientation() throws Exception {
        Initialize();
        Object banner = LoadBanner("main", null, null);
        Call("ShowBanner", banner);
        // Switching to ad unit index 1 and rebuilding the views loads unit-b, still as a single
        // child.
        Call("SetAdUnitIndex", banner, 1);
        Call("DestroyBannerViews", banner);
        Call("CreateBannerViews", banner);
        assertEquals(List.of("OnBannerLoadedNative"), Reached());
        assertEquals(1, Count(Logs("MoPub"), "[unit-b] CUSTOM Loading banner"));
        assertEquals(1, ((ViewGroup) banner).getChildCount());

        // After a landscape change, UpdateOrientation asks the core to recompute the banner
        // position. Its fourth argument is the content width in dp, pixels divided by density, and
        // it exceeds the fifth.
        RuntimeEnvironment.setQualifiers("+land");
        _main.configurationChange();
        Idle();
        NativeCore.calls.clear();
        Call("UpdateOrientation");
        Object[] position = NativeCore.CallsOf("AdMediatorBridgeHelper.BannerComputePosition").get(0).args;
        ViewGroup content = Content(_main);
        assertEquals(content.getWidth() / content.getResources().getDisplayMetrics().density, (Float) position[3], 0.01f);
        assertTrue((Float) position[3] > (Float) position[4]);

        // Once the banner is hidden, neither a layout update nor an orientation update calls the
        // core.
        Call("HideBanner", banner);
        NativeCore.calls.clear();
        Call("UpdateBannerLayout", banner);
        Call("UpdateOrientation");
        assertTrue(NativeCore.calls.isEmpty());
    }

    @Test
    public void InterstitialIsShownOnlyForTheFocusedActivity() throws Exception {
        Initialize();
        // Malformed bidder data loads the interstitial with no bidder.
        Object interstitial = Call("LoadInterstitial", "interstitial-unit", "AmazonPublisherServices", "{slotUUID");
        Reached();
        // Pausing and setting up a second activity makes the bridge load the interstitial again
        // for it, and that load is set to fail.
        _main.pause();
        MoPubInterstitial.FailNextLoad(MoPubErrorCode.NO_CONNECTION);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(List.of("OnInterstitialLoadingNative", "OnInterstitialLoadFailedNative NO_CONNECTION"), Reached());
        assertEquals(false, Call("IsInterstitialLoaded", interstitial));
        // With nothing loaded, showing returns false.
        assertEquals(false, Call("ShowInterstitial", interstitial));

        assertEquals(true, Call("ReloadInterstitial", interstitial));
        assertEquals(List.of("OnInterstitialLoadingNative", "OnInterstitialLoadedNative"), Reached());
        assertEquals(true, Call("ShowInterstitial", interstitial));
        Idle();
        // After the reload, the dialog opens with the second activity as its base context.
        assertSame(second.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        // Draining after the switch delivers the second activity's pending show callbacks and then
        // a load for the first, so the interstitial counts as loaded after the second is
        // destroyed.
        second.pause();
        _main.resume();
        assertEquals(List.of("OnInterstitialWillShowNative", "OnInterstitialShownNative", "OnInterstitialLoadedNative"), Reached());
        second.stop().destroy();
        assertEquals(true, Call("IsInterstitialLoaded", interstitial));
    }

    @Test
    public void DebugKeywordsNamingAnotherBidderKeepTheirPlace() throws Exception {
        Initialize();
        // Debug keywords naming a different bidder replace the bid keywords from the first load,
        // and RefreshDebugKeywords keeps them in place.
        NativeCore.SetDebug(true, "Debug:forced");
        Object banner = LoadBanner("aps", "AmazonPublisherServices", APS_BANNER);
        assertEquals(List.of("OnBannerLoadedNative"), Reached());
        assertEquals("Debug:forced", Shown(banner).getKeywords());
        assertEquals(1, Count(Logs("MoPub"), "Loading banner with keywords Debug:forced"));
        _bridge.RefreshDebugKeywords();
        assertEquals("Debug:forced", Shown(banner).getKeywords());

        // Naming this bidder lets its bids in.
        NativeCore.SetDebug(true, "AmazonPublisherServices:test");
        // A new name makes a new banner, and with this bidder named its keywords are the bid's
        // again.
        Object unlocked = LoadBanner("aps-unlocked", "AmazonPublisherServices", APS_BANNER);
        Reached();
        assertTrue(Shown(unlocked).getKeywords().startsWith("amzn_slot:slot-b"));
        assertEquals(1, Count(Logs("MoPub"), "Loading banner with keywords amzn_slot:slot-b"));
    }
}
