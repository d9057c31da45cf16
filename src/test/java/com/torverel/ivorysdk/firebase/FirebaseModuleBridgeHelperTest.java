/*
 * Drives the Firebase bridge through the entry points the native core uses, grouped by job:
 * analytics, the crash-reporting debug panel, notifications, performance traces and remote config.
 * Before each test, SetUp resets the recorded native calls and marks consents ready, with
 * performance and functional given and targeting not given. It then sets up the launcher activity
 * and builds a new bridge. Call reaches any declared bridge method by name and argument count
 * through reflection, then drains the main looper, so task listeners the bridge posted have run
 * before the assertions read state. Consent changes are replayed by rewriting the recorded
 * statuses and firing the consent-changed system event, after which the tests check the SDK
 * instances' flags.
 */
package com.torverel.ivorysdk.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavera.skateparty2lite.MainActivity;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.Ivory_Java.ConsentCategory;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.stub.NativeCore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseModuleBridgeHelperTest {
    /**
     * Prefix the bridge puts on the names of the native callbacks it invokes, so
     * NativeCore.CallsOf can find calls such as OnGetTokenNative or OnRemoteConfigApplied.
     */
    private static final String Bridge = "FirebaseModuleBridgeHelper.";
    /**
     * Built anew in SetUp for every test, and the target of every Call.
     */
    private FirebaseModuleBridgeHelper _bridge;

    @Before
    public void SetUp() {
        // Reset comes first so that the call counts and consent ids the tests assert on cover this
        // test only.
        NativeCore.Reset();
        // Consents count as ready by default; the tests of the not-ready branch switch this off
        // before initializing.
        NativeCore.SetConsentsReady(true);
        // Default mix is performance given, targeting not given and functional given. With it, the
        // first analytics test expects analytics storage granted, ad storage denied and
        // allow_personalized_ads false.
        SetConsents(Ivory_Java.ConsentStatus.ConsentGiven, Ivory_Java.ConsentStatus.ConsentNotGiven, Ivory_Java.ConsentStatus.ConsentGiven);
        // Runs the launcher activity through its full setup before the bridge exists, as at app
        // start.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The core creates the bridge and calls it through JNI.
        _bridge = new FirebaseModuleBridgeHelper();
    }

    /**
     * Writes the three categories in the order performance, targeting, functional. A bridge that
     * is already initialized only picks up the new values when the consent-changed event fires
     * afterwards.
     */
    private static void SetConsents(Ivory_Java.ConsentStatus performance, Ivory_Java.ConsentStatus targeting, Ivory_Java.ConsentStatus functional) {
        NativeCore.SetConsentStatus(ConsentCategory.Performance, performance);
        NativeCore.SetConsentStatus(ConsentCategory.Targeting, targeting);
        NativeCore.SetConsentStatus(ConsentCategory.Functional, functional);
    }

    /** Calls a bridge method (private ones too) as the core does, then runs the task listeners it posted. */
    private Object Call(String name, Object... args) throws Exception {
        // Matches on name and parameter count only, so overloads such as LogEvent with one or two
        // strings are told apart by how many arguments are passed; the first declared match is
        // taken.
        for (Method method : FirebaseModuleBridgeHelper.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Private bridge methods are reached the way the core reaches them through JNI,
                // whatever their Java access.
                method.setAccessible(true);
                try {
                    return method.invoke(_bridge, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so tests see the bridge's own exception,
                    // which the Test Crash assertion relies on.
                    throw (Exception) e.getCause();
                } finally {
                    // Idling in finally runs the posted listeners even when the method throws, so
                    // later assertions see settled state.
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
        // Reached only when no declared method has this name and argument count.
        throw new NoSuchMethodException(name);
    }

    /**
     * Collects the single argument of each recorded call with this name, in call order. A call
     * with zero or several arguments adds null, which keeps the positions aligned.
     */
    private static List<Object> ArgsOf(String name) {
        List<Object> args = new ArrayList<>();
        for (NativeCore.Received received : NativeCore.CallsOf(name)) {
            args.add(received.args.length == 1 ? received.args[0] : null);
        }
        return args;
    }

    /**
     * The analytics instance for the application held by the platform helper; tests read its
     * consent map, user properties, user id and logged events.
     */
    private static FirebaseAnalytics Analytics() {
        return FirebaseAnalytics.getInstance(PlatformHelper.Instance.GetApplication());
    }

    /**
     * Latest logged event; the list must not be empty, so call this only after something was
     * logged.
     */
    private static FirebaseAnalytics.Event LastEvent() {
        List<FirebaseAnalytics.Event> events = Analytics().events;
        return events.get(events.size() - 1);
    }

    // Job 1: analytics.
    @Test
    public void AnalyticsFollowsConsentsAndLogsEvents() throws Exception {
        // Initialization returns true and applies the SetUp consent mix at once.
        assertEquals(true, Call("Analytics_Initialize"));
        FirebaseAnalytics analytics = Analytics();
        assertEquals("false", analytics.userProperties.get("allow_personalized_ads"));
        assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentStatus.DENIED, analytics.consent.get(ConsentType.AD_STORAGE));
        assertTrue(analytics.collectionEnabled);
        assertTrue(FirebaseCrashlytics.getInstance().collectionEnabled);
        // The app instance id is handed to the core under this consent id key.
        assertEquals(analytics.appInstanceId, NativeCore.consentIds.get("firebase_app_instance_id"));
        // No error is noted because consents were ready when initialization ran.
        assertTrue(NativeCore.CallsOf("DebugModule.AddError").isEmpty());

        // Turning performance off and targeting on, then firing the event, must invert every
        // consent-driven flag. Personalized ads become allowed, analytics storage is denied, ad
        // storage is granted, and analytics and crash collection turn off.
        SetConsents(Ivory_Java.ConsentStatus.ConsentNotGiven, Ivory_Java.ConsentStatus.ConsentGiven, Ivory_Java.ConsentStatus.ConsentGiven);
        NativeCore.FireEvent(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, "{}");
        assertEquals("true", analytics.userProperties.get("allow_personalized_ads"));
        assertEquals(ConsentStatus.DENIED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.AD_STORAGE));
        assertFalse(analytics.collectionEnabled);
        assertFalse(FirebaseCrashlytics.getInstance().collectionEnabled);

        // The user id is also handed to the core under firebase_user_id.
        Call("SetUserId", "player-7");
        Call("SetUserProperty", "skill", "pro");
        assertEquals("player-7", analytics.userId);
        assertEquals("player-7", NativeCore.consentIds.get("firebase_user_id"));
        assertEquals("pro", analytics.userProperties.get("skill"));

        // With a name only, LogEvent logs no parameter bundle. With a JSON object, each field
        // becomes a bundle entry, here score as the int 120.
        Call("LogEvent", "level_start");
        assertEquals("level_start", LastEvent().name);
        assertNull(LastEvent().parameters);
        Call("LogEvent", "level_end", "{\"score\":120}");
        assertEquals("level_end", LastEvent().name);
        assertEquals(120, LastEvent().parameters.getInt("score"));

        // Tracked event names are logged with dashes turned into underscores, so board-bought
        // arrives as board_bought with its price of 3.
        Call("LogTrackedEvent", "board-bought", "{\"price\":3}");
        assertEquals("board_bought", LastEvent().name);
        assertEquals(3, LastEvent().parameters.getInt("price"));
    }

    @Test
    public void AnalyticsNotesUnreadyConsentsAndFailedInstanceId() throws Exception {
        // With consents not ready, initialization adds one error to the debug module, and a null
        // app instance id is stored as the text error.
        NativeCore.SetConsentsReady(false);
        Analytics().appInstanceId = null;
        Call("Analytics_Initialize");
        assertEquals(1, NativeCore.CallsOf("DebugModule.AddError").size());
        assertEquals("error", NativeCore.consentIds.get("firebase_app_instance_id"));

        // A later consent change asks again and overwrites the id.
        Analytics().appInstanceId = "instance-2";
        NativeCore.FireEvent(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, "{}");
        // FireEvent does not go through Call, so the looper is drained here for the id request
        // posted by the consent-change handler to complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("instance-2", NativeCore.consentIds.get("firebase_app_instance_id"));
    }

    @Test
    public void LogEventCutsNamesAndFlattensParameters() throws Exception {
        Call("Analytics_Initialize");
        // Forty characters, the longest name the test expects to pass through unchanged.
        String forty = "abcdefghij0123456789abcdefghij0123456789";
        // A longer name is cut to its first forty characters, so forty followed by _extra logs as
        // forty alone.
        Call("LogEvent", forty + "_extra", "{}");
        assertEquals(forty, LastEvent().name);
        Call("LogEvent", forty, "{}");
        assertEquals(forty, LastEvent().name);

        // Nested values are flattened with an index appended: an object's fields keep their inner
        // key, so spot.park becomes park0, and array items take the parent key, so combo becomes
        // combo0 and combo1. The container keys themselves are dropped, and booleans stay
        // booleans.
        Call("LogEvent", "run", "{\"trick\":\"ollie\",\"spot\":{\"park\":\"north\"},\"combo\":[\"kick\",\"flip\"],\"ok\":true}");
        Bundle parameters = LastEvent().parameters;
        assertEquals("ollie", parameters.getString("trick"));
        assertEquals("north", parameters.getString("park0"));
        assertEquals("kick", parameters.getString("combo0"));
        assertEquals("flip", parameters.getString("combo1"));
        assertTrue(parameters.getBoolean("ok"));
        assertFalse(parameters.containsKey("spot"));
        assertFalse(parameters.containsKey("combo"));

        // Malformed parameters log nothing.
        int logged = Analytics().events.size();
        Call("LogEvent", "broken", "{not json");
        Call("LogTrackedEvent", "broken", "{not json");
        // An ad impression whose parameters are a JSON array rather than an object is not logged
        // either.
        Call("LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, "[1]");
        assertEquals(logged, Analytics().events.size());
    }

    @Test
    public void AdImpressionIsRenamedWithItsParameters() throws Exception {
        Call("Analytics_Initialize");
        // The ad impression system event is logged as ad_impression with keys renamed: ad_mediator
        // to ad_platform, adunit_id to ad_unit_name, ad_value to value as a double, and
        // ad_currency to currency. The keys ad_format, ad_source and placement keep their names.
        Call("LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked,
                "{\"ad_mediator\":\"mopub\",\"adunit_id\":\"unit-1\",\"ad_format\":\"banner\",\"ad_value\":0.25,"
                        + "\"ad_currency\":\"USD\",\"ad_source\":\"net\",\"placement\":\"menu\"}");
        FirebaseAnalytics.Event event = LastEvent();
        assertEquals("ad_impression", event.name);
        Bundle parameters = event.parameters;
        assertEquals("mopub", parameters.getString("ad_platform"));
        assertEquals("unit-1", parameters.getString("ad_unit_name"));
        assertEquals("banner", parameters.getString("ad_format"));
        assertEquals(0.25, parameters.getDouble("value"), 0);
        assertEquals("USD", parameters.getString("currency"));
        assertEquals("net", parameters.getString("ad_source"));
        assertEquals("menu", parameters.getString("placement"));
        // Exactly the seven mapped keys are present, so none of the original names remains beside
        // its renamed copy.
        assertEquals(7, parameters.size());
    }

    // Job 2: crash reports debug panel.
    @Test
    public void CrashDebugPanelReachesCrashlytics() throws Exception {
        // Queues the labelled buttons that report pressed during the next panel render, so one
        // render presses these three in turn.
        NativeCore.QueueClick("Test Custom Keys");
        NativeCore.QueueClick("Test Custom Log Message");
        NativeCore.QueueClick("Report non-fatal exception");
        Call("AnalyticsRenderDebug");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The custom keys button sets six keys, with boolean and float values stored as text, for
        // example 2.02 for the second float key.
        assertEquals(6, crashlytics.customKeys.size());
        assertEquals("string value", crashlytics.customKeys.get("string key"));
        assertEquals("false", crashlytics.customKeys.get("boolean key 2"));
        assertEquals("2.02", crashlytics.customKeys.get("float key 2"));
        assertEquals(List.of("Horton Custom Log Message"), crashlytics.logs);
        assertEquals("non-fatal exception", crashlytics.exceptions.get(0).getMessage());
        // The panel draws one text line, its Crashlytics heading.
        assertEquals(List.of("Crashlytics"), ArgsOf("DebugModule.ImGuiText"));

        // "Test Crash" throws out of the panel to the core; the buttons after it are not asked.
        NativeCore.QueueClick("Test Crash");
        NativeCore.QueueClick("Test Custom Log Message");
        RuntimeException crash = assertThrows(RuntimeException.class, () -> Call("AnalyticsRenderDebug"));
        assertEquals("Test Crash", crash.getMessage());
        // The log message queued after Test Crash was never consumed, so only the first render's
        // message is logged.
        assertEquals(1, crashlytics.logs.size());
    }

    // Job 3: notifications.
    @Test
    public void NotificationsFollowConsentAndHandTokenToCore() throws Exception {
        // Like analytics, notifications initialization notes one error when consents are not ready
        // and still returns true.
        NativeCore.SetConsentsReady(false);
        assertEquals(true, Call("Notifications_Initialize"));
        assertEquals(1, NativeCore.CallsOf("DebugModule.AddError").size());
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Auto init starts enabled under the SetUp mix.
        assertTrue(messaging.autoInitEnabled);
        // This change sets targeting given and functional not given, and the event then turns auto
        // init off.
        SetConsents(Ivory_Java.ConsentStatus.ConsentGiven, Ivory_Java.ConsentStatus.ConsentGiven, Ivory_Java.ConsentStatus.ConsentNotGiven);
        NativeCore.FireEvent(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, "{}");
        assertFalse(messaging.autoInitEnabled);

        // A fetched token is passed once, as the only argument, to the core's OnGetTokenNative.
        Call("Notifications_GetToken");
        assertEquals(List.of(messaging.token), ArgsOf(Bridge + "OnGetTokenNative"));
        Call("SetTag", "skate_news");
        assertTrue(messaging.topics.contains("skate_news"));

        // A null token counts as a failure: no further OnGetTokenNative call is made, and a
        // warning is logged through the platform helper.
        messaging.token = null;
        Call("Notifications_GetToken");
        assertEquals(1, NativeCore.CallsOf(Bridge + "OnGetTokenNative").size());
        assertEquals(List.of("Getting FCM registration token failed"), ArgsOf("PlatformHelper.LogWarningNative"));
    }

    // Job 4: performance traces.
    @Test
    public void TracesStartMeasureAndStop() throws Exception {
        // Trace collection starts enabled while performance consent is given, and turns off when
        // that consent is withdrawn and the event fires.
        assertEquals(true, Call("Profilers_Initialize"));
        FirebasePerformance performance = FirebasePerformance.getInstance();
        assertTrue(performance.collectionEnabled);
        SetConsents(Ivory_Java.ConsentStatus.ConsentNotGiven, Ivory_Java.ConsentStatus.ConsentGiven, Ivory_Java.ConsentStatus.ConsentGiven);
        NativeCore.FireEvent(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, "{}");
        assertFalse(performance.collectionEnabled);

        // Traces are looked up by name while running. Metric increments add up, so 3 plus 4 gives
        // 7 for assets, and attributes read back until the trace stops.
        Call("StartTrace", "level_load");
        Call("IncrementTraceMetric", "level_load", "assets", 3L);
        Call("IncrementTraceMetric", "level_load", "assets", 4L);
        Call("SetTraceAttribute", "level_load", "park", "north");
        assertEquals("north", Call("GetTraceAttribute", "level_load", "park"));
        Call("StopTrace", "level_load");
        Trace trace = performance.traces.get(0);
        assertEquals(Long.valueOf(7), trace.metrics.get("assets"));
        // Stopping records a stop time no earlier than a non-negative start time.
        assertTrue(trace.stopTime >= trace.startTime && trace.startTime >= 0);
    }

    @Test
    public void TracesAreReusedWhileRunningAndUnknownNamesIgnored() throws Exception {
        // Starting a name that is already running reuses its trace instead of creating a second
        // one.
        Call("StartTrace", "menu");
        Call("StartTrace", "menu");
        FirebasePerformance performance = FirebasePerformance.getInstance();
        assertEquals(1, performance.traces.size());

        // Calls naming a trace never started change nothing and reads of it return null, as does
        // reading an attribute that was never set on a running trace.
        Call("IncrementTraceMetric", "shop", "views", 1L);
        Call("SetTraceAttribute", "shop", "tab", "boards");
        assertNull(Call("GetTraceAttribute", "shop", "tab"));
        assertNull(Call("GetTraceAttribute", "menu", "tab"));
        Call("StopTrace", "shop");
        assertEquals(1, performance.traces.size());

        // A stopped name is forgotten: its next start is a new trace.
        Call("StopTrace", "menu");
        // An attribute set on a stopped name no longer reaches the old trace.
        Call("SetTraceAttribute", "menu", "tab", "boards");
        assertTrue(performance.traces.get(0).attributes.isEmpty());
        Call("StartTrace", "menu");
        assertEquals(2, performance.traces.size());
    }

    // Job 5: remote config.
    @Test
    public void RemoteConfigDownloadsAppliesAndReads() throws Exception {
        // Initialization loads the named defaults resource, so typed reads return its values
        // before any fetch.
        assertEquals(true, Call("RemoteConfigs_Initialize", "remote_config_defaults"));
        assertEquals(250L, Call("GetLongValue", "daily_reward_coins", 0L));
        assertEquals(true, Call("GetBooleanValue", "ads_enabled", false));
        assertEquals(1.25, (double) Call("GetDoubleValue", "board_speed_multiplier", 0.0), 0);
        assertEquals("grid", Call("GetStringValue", "store_layout"));

        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.serverValues.put("daily_reward_coins", "400");
        // Download-and-cache reports the download but leaves active values alone. Only
        // ApplyCachedRemoteConfig activates them, reporting true, after which the read gives 400.
        Call("DownloadAndCacheRemoteConfig");
        assertEquals(1, NativeCore.CallsOf(Bridge + "OnRemoteConfigDownloaded").size());
        assertEquals(250L, Call("GetLongValue", "daily_reward_coins", 0L));
        Call("ApplyCachedRemoteConfig");
        assertEquals(List.of(true), ArgsOf(Bridge + "OnRemoteConfigApplied"));
        assertEquals(400L, Call("GetLongValue", "daily_reward_coins", 0L));

        // Debug panel: fetch and activate ignores the cache; the list shows each key; the checkbox sets the flag.
        config.serverValues.put("store_layout", "list");
        // Three queued labels. Force fetch and activate applies the new server value at once. The
        // key-value list writes a Key and a Value text line per entry. The checkbox switches on
        // the cache-disabling debug flag.
        NativeCore.QueueClick("Force fetch and activate");
        NativeCore.QueueClick("Key-Value Pairs");
        NativeCore.QueueClick("Do not cache");
        Call("RemoteConfigs_RenderDebug");
        assertEquals(List.of(true, true), ArgsOf(Bridge + "OnRemoteConfigApplied"));
        assertEquals("list", Call("GetStringValue", "store_layout"));
        List<Object> texts = ArgsOf("DebugModule.ImGuiText");
        assertTrue(texts.contains("Key:store_layout"));
        assertTrue(texts.contains("Value:400"));
        assertTrue(Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache", false));
    }

    @Test
    public void RemoteConfigCachesUnlessDebugFlagAndReportsFailures() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // A defaults name with no matching resource leaves the defaults empty.
        Call("RemoteConfigs_Initialize", "no_such_defaults");
        assertTrue(config.defaults.isEmpty());
        // The first download-and-apply reports true. The second, made after the server value
        // changed, reports false under caching and leaves daily_reward_coins unset, so the read
        // gives the caller's 7.
        Call("DownloadAndApplyRemoteConfig");
        config.serverValues.put("daily_reward_coins", "400");
        Call("DownloadAndApplyRemoteConfig");
        assertEquals(List.of(true, false), ArgsOf(Bridge + "OnRemoteConfigApplied"));
        assertEquals(7L, Call("GetLongValue", "daily_reward_coins", 7L));

        // With the cache-disabling flag on and initialization repeated, the next download picks up
        // 400 and reports true.
        Ivory_Java.Instance.UserProfile.SetDebugFlagActive("firebase_rc_debug_disable_cache", true);
        Call("RemoteConfigs_Initialize", "remote_config_defaults");
        Call("DownloadAndApplyRemoteConfig");
        assertEquals(400L, Call("GetLongValue", "daily_reward_coins", 7L));
        assertEquals(List.of(true, false, true), ArgsOf(Bridge + "OnRemoteConfigApplied"));

        // Null server values make fetching fail. Each of the two download calls reports a download
        // failure, and only the apply path adds an apply failure.
        config.serverValues = null;
        Call("DownloadAndCacheRemoteConfig");
        Call("DownloadAndApplyRemoteConfig");
        assertEquals(2, NativeCore.CallsOf(Bridge + "OnRemoteConfigDownloadFailed").size());
        assertEquals(1, NativeCore.CallsOf(Bridge + "OnRemoteConfigApplyFailed").size());
    }

    @Test
    public void TypedValuesFallBackToDefaults() throws Exception {
        Call("RemoteConfigs_Initialize", "remote_config_defaults");
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Server text is parsed per type: TRUE reads as boolean true, and the spaces around 2.5 do
        // not stop it reading as a double.
        config.serverValues.put("flag", "TRUE");
        config.serverValues.put("ratio", " 2.5 ");
        config.serverValues.put("blank", "");
        Call("DownloadAndApplyRemoteConfig");

        assertEquals(true, Call("GetBooleanValue", "flag", false));
        assertEquals(2.5, (double) Call("GetDoubleValue", "ratio", 0.0), 0);
        // tutorial_skippable comes from the defaults resource as false, overriding the caller's
        // true.
        assertEquals(false, Call("GetBooleanValue", "tutorial_skippable", true));
        // Missing keys and text that is not of the type give the caller's default.
        assertEquals(true, Call("GetBooleanValue", "missing", true));
        assertEquals(9L, Call("GetLongValue", "missing", 9L));
        assertEquals(0.5, (double) Call("GetDoubleValue", "missing", 0.5), 0);
        assertEquals(true, Call("GetBooleanValue", "store_layout", true));
        assertEquals(9L, Call("GetLongValue", "board_speed_multiplier", 9L));
        assertEquals(0.5, (double) Call("GetDoubleValue", "welcome_message", 0.5), 0);
        assertEquals(9L, Call("GetLongValue", "blank", 9L));
        // A missing string key reads as the empty string rather than null.
        assertEquals("", Call("GetStringValue", "missing"));
    }
}
