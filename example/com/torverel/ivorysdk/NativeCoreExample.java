/*
 * Runs the SDK's Android side against NativeCore, which records each call it receives in
 * NativeCore.calls, with the launcher activity rebuilt and the core reset before each test. Each
 * test plays the core's part: it sets core state, calls bridge helpers by reflection the way JNI
 * would, idles the main looper, and prints the core calls recorded since a mark. privacyCenter
 * drives the Privacy Center buttons, firebase the Firebase module, consents the consent module
 * together with Firebase and the Privacy Center, and mopub the ad mediator's banner, interstitial
 * and rewarded flows. Method lookup searches AdMediatorBridgeHelper's declared methods before the
 * bridge class's own and invokes the first concrete one whose parameters accept the arguments.
 */
package com.torverel.ivorysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.mobileads.MoPubRewardedAds;
import com.quavera.skateparty2lite.MainActivity;
import com.torverel.ivorysdk.core.AdMediatorBridgeHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PrivacyCenterFragment;
import com.torverel.ivorysdk.core.R;
import com.torverel.ivorysdk.firebase.FirebaseModuleBridgeHelper;
import com.torverel.ivorysdk.mopub.MoPubAdMediatorBridgeHelper;
import com.torverel.ivorysdk.onetrust.OneTrustModuleBridgeHelper;
import com.torverel.ivorysdk.stub.NativeCore;

import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK's native core as the program meets it: the launcher activity starts, then each @Test
 * drives one part of the SDK the way the core does and prints what came back. Each module adds a
 * @Test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCoreExample {
    /**
     * Rebuilt before each test, so no test sees another test's activity.
     */
    protected MainActivity activity;

    @Before
    public void start() {
        // Reset comes before the activity is built, so calls made while the activity starts land
        // in the cleared state.
        NativeCore.Reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what was posted to the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints each call that reached the core since the mark (an index into NativeCore.calls). */
    protected static void printCoreCalls(int mark) {
        // The view runs from the mark to the current size: a mark taken before a step limits the
        // output to calls made since, mark 0 prints everything, and a mark above the size throws
        // IndexOutOfBoundsException.
        for (NativeCore.Received received : NativeCore.calls.subList(mark, NativeCore.calls.size())) {
            System.out.println("  core <- " + received);
        }
    }

    @Test
    public void privacyCenter() {
        // Seeds the localized texts for the titles, the five button labels and the three URLs
        // before the Privacy Center is shown.
        NativeCore.SetLocalizedText("privacy_center_title", "Privacy Center");
        NativeCore.SetLocalizedText("privacy_center_subtitle", "Your data, your choices");
        NativeCore.SetLocalizedText("privacy_center_tos", "Terms of Service");
        NativeCore.SetLocalizedText("privacy_center_pp", "Privacy Policy");
        NativeCore.SetLocalizedText("privacy_center_do_not_sell", "Do Not Sell My Personal Information");
        NativeCore.SetLocalizedText("privacy_center_privacy_preferences", "Privacy Preferences");
        NativeCore.SetLocalizedText("privacy_center_privacy_requests", "Privacy Requests");
        NativeCore.SetLocalizedText("tos_url", "https://example.com/terms");
        NativeCore.SetLocalizedText("privacy_policy_url", "https://example.com/privacy");
        NativeCore.SetLocalizedText("dsar_url", "https://example.com/requests");
        // No consent module runs here: the core answers from its own table, and its consent button
        // opens nothing (consents() runs the module).
        NativeCore.SetConsentUIType(Ivory_Java.ConsentUIType.CPRA);
        System.out.println("consent UI type: " + Ivory_Java.Instance.Consents.GetConsentUIType());

        // The fragment is looked up by its tag only after idle, once the transaction that adds it
        // has run.
        boolean shown = PrivacyCenterFragment.show(activity);
        idle();
        PrivacyCenterFragment fragment = (PrivacyCenterFragment) activity.getSupportFragmentManager().findFragmentByTag("IvoryPrivacyCenterFragment");
        View view = fragment.getView();
        System.out.println("show returned " + shown + "; dialog showing: " + fragment.getDialog().isShowing());
        System.out.println("title: " + ((TextView) view.findViewById(R.id.textTitle)).getText());
        System.out.println("subtitle: " + ((TextView) view.findViewById(R.id.textSubtitle)).getText());

        LinearLayout buttons = view.findViewById(R.id.layoutButtons);
        // For each child of the button row the loop prints the label, its text size in pixels and
        // the icon's resource name, then clicks it and reports any started activity and the core
        // calls it caused.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            TextView text = button.findViewById(R.id.text);
            ImageView icon = button.findViewById(R.id.icon);
            System.out.println("button " + i + ": \"" + text.getText() + "\" " + text.getTextSize() + "px, icon "
                    + activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
                    + " described as \"" + icon.getContentDescription() + "\"");
            // The mark is taken per button, so printCoreCalls shows only the calls this click
            // produced.
            int mark = NativeCore.calls.size();
            button.performClick();
            idle();
            // getNextStartedActivity consumes the intent it returns, so each button reports only
            // what its own click started, and null prints as "nothing".
            Intent opened = shadowOf(activity).getNextStartedActivity();
            System.out.println("  clicked: opened " + (opened == null ? "nothing" : opened.getAction() + " " + opened.getData()));
            printCoreCalls(mark);
        }

        // isAdded after the close click shows whether closing removed the fragment.
        view.findViewById(R.id.buttonClose).performClick();
        idle();
        System.out.println("close clicked: fragment still added: " + fragment.isAdded());
    }

    @Test
    public void firebase() throws Exception {
        // Consents are marked ready with Targeting refused and Performance and Functional given,
        // so the module starts under partial consent.
        NativeCore.SetConsentsReady(true);
        NativeCore.SetConsentStatus(Ivory_Java.ConsentCategory.Performance, Ivory_Java.ConsentStatus.ConsentGiven);
        NativeCore.SetConsentStatus(Ivory_Java.ConsentCategory.Targeting, Ivory_Java.ConsentStatus.ConsentNotGiven);
        NativeCore.SetConsentStatus(Ivory_Java.ConsentCategory.Functional, Ivory_Java.ConsentStatus.ConsentGiven);
        FirebaseModuleBridgeHelper bridge = new FirebaseModuleBridgeHelper();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity.getApplication());
        // Mark taken before the first bridge call, so the final printCoreCalls covers the whole
        // test.
        int mark = NativeCore.calls.size();

        System.out.println("Analytics_Initialize -> " + callBridge(bridge, "Analytics_Initialize"));
        callBridge(bridge, "SetUserId", "player-7");
        callBridge(bridge, "LogEvent", "level_start");
        // Passes an over-long event name with nested JSON parameters, showing what the module
        // makes of input Firebase would reject.
        callBridge(bridge, "LogEvent", "a_very_long_event_name_that_firebase_would_reject", "{\"park\":{\"name\":\"north\"},\"tricks\":[\"ollie\",\"kickflip\"]}");
        // The impression event carries ad mediator, unit, value and currency in its JSON; the next
        // call uses a plain string name instead of a system event.
        callBridge(bridge, "LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, "{\"ad_mediator\":\"mopub\",\"adunit_id\":\"banner-1\",\"ad_value\":0.02,\"ad_currency\":\"USD\"}");
        callBridge(bridge, "LogTrackedEvent", "shop-opened", "{\"tab\":\"boards\"}");
        // Granting Targeting changes only the core's table; firing CONSENTS_SdkConsentChanged with
        // empty JSON notifies listeners, and idle lets them run before the analytics state is
        // printed.
        NativeCore.SetConsentStatus(Ivory_Java.ConsentCategory.Targeting, Ivory_Java.ConsentStatus.ConsentGiven);
        NativeCore.FireEvent(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, "{}");
        idle();
        // Events whose parameters are null print as "(no parameters)".
        for (FirebaseAnalytics.Event event : analytics.events) {
            System.out.println("analytics event " + event.name + " " + (event.parameters == null ? "(no parameters)" : event.parameters));
        }
        System.out.println("analytics user " + analytics.userId + ", properties " + analytics.userProperties + ", consent " + analytics.consent + ", collection " + analytics.collectionEnabled);
        System.out.println("core consent ids " + NativeCore.consentIds);

        // Queues three button labels in the core before AnalyticsRenderDebug; the Crashlytics
        // keys, logs and exceptions printed next show what they led to.
        NativeCore.QueueClick("Test Custom Keys");
        NativeCore.QueueClick("Test Custom Log Message");
        NativeCore.QueueClick("Report non-fatal exception");
        callBridge(bridge, "AnalyticsRenderDebug");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        System.out.println("crashlytics keys " + crashlytics.customKeys + ", logs " + crashlytics.logs + ", exceptions " + crashlytics.exceptions);

        // Initializing notifications, fetching the token and setting a tag; the tag is expected
        // among the messaging topics printed below.
        callBridge(bridge, "Notifications_Initialize");
        callBridge(bridge, "Notifications_GetToken");
        callBridge(bridge, "SetTag", "skate_news");
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        System.out.println("messaging auto-init " + messaging.autoInitEnabled + ", topics " + messaging.topics);

        callBridge(bridge, "Profilers_Initialize");
        callBridge(bridge, "StartTrace", "level_load");
        // 12L boxes to Long, which fits a long or Long parameter because fits compares against the
        // wrapped type.
        callBridge(bridge, "IncrementTraceMetric", "level_load", "assets", 12L);
        callBridge(bridge, "SetTraceAttribute", "level_load", "park", "north");
        // The attribute is read back through the bridge before the trace stops, so the print shows
        // the value the bridge itself returns.
        System.out.println("trace attribute park = " + callBridge(bridge, "GetTraceAttribute", "level_load", "park"));
        callBridge(bridge, "StopTrace", "level_load");
        for (Trace trace : FirebasePerformance.getInstance().traces) {
            System.out.println("trace " + trace.name + " metrics " + trace.metrics + " attributes " + trace.attributes + " ran " + trace.startTime + ".." + trace.stopTime + " ms");
        }

        // Defaults come from remote_config_defaults; only daily_reward_coins gets a server value,
        // so the other keys show defaults or the passed fallbacks.
        callBridge(bridge, "RemoteConfigs_Initialize", "remote_config_defaults");
        FirebaseRemoteConfig.getInstance().serverValues.put("daily_reward_coins", "400");
        callBridge(bridge, "DownloadAndApplyRemoteConfig");
        // Each getter takes a fallback; store_layout is read as a long with -1 as its fallback.
        System.out.println("remote config: daily_reward_coins " + callBridge(bridge, "GetLongValue", "daily_reward_coins", 0L)
                + ", ads_enabled " + callBridge(bridge, "GetBooleanValue", "ads_enabled", false)
                + ", board_speed_multiplier " + callBridge(bridge, "GetDoubleValue", "board_speed_multiplier", 0.0)
                + ", store_layout as long " + callBridge(bridge, "GetLongValue", "store_layout", -1L)
                + ", welcome_message " + callBridge(bridge, "GetStringValue", "welcome_message"));
        printCoreCalls(mark);
    }

    @Test
    public void consents() throws Exception {
        // Listeners are registered before the module loads so they see its first events; each
        // prints the event name and data and returns false.
        for (String event : new String[] {Ivory_Java.SystemEvents.CONSENTS_Initialized, Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged}) {
            Ivory_Java.Instance.Events.SystemAddRemovableListener(event, (name, data) -> {
                System.out.println("event " + name + " " + data);
                return false;
            });
        }

        // The consent module: its config is the sample that names the offline data in the assets.
        String config;
        try (InputStream in = NativeCoreExample.class.getResourceAsStream("/consent_module_config.json")) {
            // The \A delimiter makes Scanner return the whole stream as one token;
            // getResourceAsStream returns null when the resource is absent.
            config = new Scanner(in).useDelimiter("\\A").next();
        }
        OneTrustModuleBridgeHelper consents = new OneTrustModuleBridgeHelper();
        System.out.println("LoadConfig -> " + callBridge(consents, "LoadConfig", config));
        System.out.println("Initialize -> " + callBridge(consents, "Initialize"));
        // Waits up to 1000 rounds of 10 ms (about 10 seconds), idling each round, until the core
        // has recorded either the initialized or the failed callback.
        for (int i = 0; i < 1000 && NativeCore.CallsOf("OneTrustModuleBridgeHelper.OnInitializedNative").isEmpty()
                && NativeCore.CallsOf("OneTrustModuleBridgeHelper.OnInitializeFailedNative").isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Read through the Java facade, showing the state the consent module left in the core.
        System.out.println("core: consents ready " + Ivory_Java.Instance.Consents.IsReady() + ", consent UI type " + Ivory_Java.Instance.Consents.GetConsentUIType());

        // The Firebase module reads the core's consents as it starts and at each change.
        FirebaseModuleBridgeHelper firebase = new FirebaseModuleBridgeHelper();
        // Firebase starts only after the consent module is ready, so its first consent read sees
        // the module's answer.
        callBridge(firebase, "Analytics_Initialize");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity.getApplication());
        printConsents(analytics);
        // The banner until the user chose, then again on request: the user allows all, then rejects all.
        String[] shows = {"TryShowConsentUI", "ShowConsentUI"};
        // buttons[i] is tapped on the dialog that shows[i] opens: positive for the first call,
        // negative for the second.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
        for (int i = 0; i < shows.length; i++) {
            System.out.println(shows[i] + " -> " + callBridge(consents, shows[i]));
            // The dialog is taken as the latest alert dialog, so it must be the one the call just
            // opened.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + "; the user taps " + dialog.getButton(buttons[i]).getText());
            dialog.getButton(buttons[i]).performClick();
            idle();
            printConsents(analytics);
        }

        // The Privacy Center's third button asks the core for the detailed consent UI.
        NativeCore.SetLocalizedText("privacy_center_privacy_preferences", "Privacy Preferences");
        // getChildAt(2) is the third button, counting from zero.
        PrivacyCenterFragment.show(activity);
        idle();
        PrivacyCenterFragment fragment = (PrivacyCenterFragment) activity.getSupportFragmentManager().findFragmentByTag("IvoryPrivacyCenterFragment");
        View button = ((LinearLayout) fragment.getView().findViewById(R.id.layoutButtons)).getChildAt(2);
        System.out.println("Privacy Center, third button \"" + ((TextView) button.findViewById(R.id.text)).getText() + "\" clicked");
        button.performClick();
        idle();
        // The detailed consent UI is identified by the title of the latest alert dialog after the
        // click.
        System.out.println("  opened: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Init Response is queued for RenderDebug, and printCoreCalls(0) then lists every call
        // since the test began.
        NativeCore.QueueClick("Init Response");
        callBridge(consents, "RenderDebug");
        System.out.println("reached the core:");
        printCoreCalls(0);
    }

    /** The core's consent per category, and the Firebase flags that follow them. */
    private static void printConsents(FirebaseAnalytics analytics) {
        for (Ivory_Java.ConsentCategory category : Ivory_Java.ConsentCategory.values()) {
            System.out.println("  core consent " + category + ": " + Ivory_Java.Instance.Consents.GetUserConsentStatus(category));
        }
        System.out.println("  firebase allow_personalized_ads " + analytics.userProperties.get("allow_personalized_ads") + ", consent " + analytics.consent + ", collection " + analytics.collectionEnabled);
    }

    /** Calls a bridge method, private ones too, as the core does through JNI, then runs what it posted. */
    private static Object callBridge(Object bridge, String name, Object... args) throws Exception {
        Object result = call(bridge, name, args);
        // Idling after the call lets the handlers the method posted run, so callers see their
        // effects together with the result.
        idle();
        return result;
    }

    /** Calls the ad bridge's method of that name whose parameters take the arguments, whatever its access, as JNI does (the core's own, in the base class, first). */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        // AdMediatorBridgeHelper is searched first only when the bridge is an instance of it, so
        // Firebase and consent bridges skip that pass. getDeclaredMethods includes private methods
        // but not inherited ones, hence the two passes; the first fitting method in reflection
        // order wins.
        for (Class<?> type : new Class<?>[] {AdMediatorBridgeHelper.class, bridge.getClass()}) {
            for (Method method : type.getDeclaredMethods()) {
                if (type.isInstance(bridge) && method.getName().equals(name) && !Modifier.isAbstract(method.getModifiers()) && fits(method.getParameterTypes(), args)) {
                    // setAccessible lets private and protected bridge methods be invoked like
                    // public ones.
                    method.setAccessible(true);
                    return method.invoke(bridge, args);
                }
            }
        }
        // Reached when neither class declares a concrete method of that name that fits the
        // arguments.
        throw new NoSuchMethodException(name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        // Varargs are compared by count first, so a method with extra or fewer parameters never
        // matches.
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Primitive parameter types are wrapped before the instance check: float becomes
            // Float, so 320f fits, while array types such as float[] stay as they are. A null
            // argument passes the check for any parameter type.
            if (args[i] != null && !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void mopub() throws Exception {
        MoPubAdMediatorBridgeHelper bridge = new MoPubAdMediatorBridgeHelper();
        // Log listening is turned on before any call, so logs from initialization onward are
        // covered.
        bridge.ListenToLogs();
        int mark = NativeCore.calls.size();
        // call is used instead of callBridge so the mark can be taken before the looper is idled.
        System.out.println("Initialize returned " + call(bridge, "Initialize", "mopub-app-unit"));
        idle();
        printCoreCalls(mark);

        // Two waterfall entries in parallel arrays: index 0 is an Amazon slot with its JSON, index
        // 1 the plain unit with nulls.
        Object banner = call(bridge, "LoadBanner", "main", 320f, 50f, new String[] {"banner-aps-unit", "banner-unit"},
                new float[] {320, 320}, new float[] {50, 50}, new String[] {"AmazonPublisherServices", null},
                new String[] {"{\"width\":320,\"height\":50,\"slotUUID\":\"slot-1\"}", null});
        // The mark is taken after the load call but before idle, so only what the load posted to
        // the looper is printed.
        mark = NativeCore.calls.size();
        idle();
        System.out.println("banner loaded:");
        printCoreCalls(mark);
        mark = NativeCore.calls.size();
        // The banner object the load returned is passed back to the bridge, then cast to ViewGroup
        // so its first child can be clicked.
        System.out.println("ShowBanner returned " + call(bridge, "ShowBanner", banner) + ", IsBannerShown " + call(bridge, "IsBannerShown", banner));
        ((ViewGroup) banner).getChildAt(0).performClick();
        idle();
        System.out.println("banner shown and clicked:");
        printCoreCalls(mark);

        mark = NativeCore.calls.size();
        Object interstitial = call(bridge, "LoadInterstitial", "interstitial-unit", "AmazonPublisherServices", "{\"slotUUID\":\"slot-2\"}");
        idle();
        System.out.println("interstitial loaded: IsInterstitialLoaded " + call(bridge, "IsInterstitialLoaded", interstitial)
                + ", ShowInterstitial " + call(bridge, "ShowInterstitial", interstitial));
        idle();
        // The shown interstitial is taken as the latest dialog; its content's first child is
        // clicked, then the dialog is dismissed, with an idle after each step.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle();
        dialog.dismiss();
        idle();
        System.out.println("interstitial shown, clicked and closed:");
        printCoreCalls(mark);

        mark = NativeCore.calls.size();
        // A reward of 10 coins is set for rewarded-unit before it is loaded.
        MoPubRewardedAds.SetReward("rewarded-unit", "coins", 10);
        Object rewarded = call(bridge, "LoadRewardedVideo", "rewarded-unit");
        idle();
        System.out.println("rewarded video loaded: ShowRewardedVideo " + call(bridge, "ShowRewardedVideo", rewarded));
        idle();
        // The rewarded video goes through the same dialog sequence as the interstitial: click the
        // content's first child, then dismiss.
        dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle();
        dialog.dismiss();
        idle();
        System.out.println("rewarded video shown, clicked and closed:");
        printCoreCalls(mark);
    }
}
