package com.torverel.ivorysdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavera.skateparty2lite.MainActivity;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PrivacyCenterFragment;
import com.torverel.ivorysdk.core.R;
import com.torverel.ivorysdk.firebase.FirebaseModuleBridgeHelper;
import com.torverel.ivorysdk.stub.NativeCore;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's native core as the program meets it: the launcher activity starts, then each @Test
 * drives one part of the SDK the way the core does and prints what came back. Each module adds a
 * @Test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCoreExample {
    protected MainActivity activity;

    @Before
    public void start() {
        NativeCore.Reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what was posted to the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints each call that reached the core since the mark (an index into NativeCore.calls). */
    protected static void printCoreCalls(int mark) {
        for (NativeCore.Received received : NativeCore.calls.subList(mark, NativeCore.calls.size())) {
            System.out.println("  core <- " + received);
        }
    }

    @Test
    public void privacyCenter() {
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
        NativeCore.SetConsentUIType(Ivory_Java.ConsentUIType.CPRA);
        System.out.println("consent UI type: " + Ivory_Java.Instance.Consents.GetConsentUIType());

        boolean shown = PrivacyCenterFragment.show(activity);
        idle();
        PrivacyCenterFragment fragment = (PrivacyCenterFragment) activity.getSupportFragmentManager().findFragmentByTag("IvoryPrivacyCenterFragment");
        View view = fragment.getView();
        System.out.println("show returned " + shown + "; dialog showing: " + fragment.getDialog().isShowing());
        System.out.println("title: " + ((TextView) view.findViewById(R.id.textTitle)).getText());
        System.out.println("subtitle: " + ((TextView) view.findViewById(R.id.textSubtitle)).getText());

        LinearLayout buttons = view.findViewById(R.id.layoutButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            TextView text = button.findViewById(R.id.text);
            ImageView icon = button.findViewById(R.id.icon);
            System.out.println("button " + i + ": \"" + text.getText() + "\" " + text.getTextSize() + "px, icon "
                    + activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
                    + " described as \"" + icon.getContentDescription() + "\"");
            int mark = NativeCore.calls.size();
            button.performClick();
            idle();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            System.out.println("  clicked: opened " + (opened == null ? "nothing" : opened.getAction() + " " + opened.getData()));
            printCoreCalls(mark);
        }

        view.findViewById(R.id.buttonClose).performClick();
        idle();
        System.out.println("close clicked: fragment still added: " + fragment.isAdded());
    }

    @Test
    public void firebase() throws Exception {
        NativeCore.SetConsentsReady(true);
        NativeCore.SetConsentStatus(Ivory_Java.ConsentCategory.Performance, Ivory_Java.ConsentStatus.ConsentGiven);
        NativeCore.SetConsentStatus(Ivory_Java.ConsentCategory.Targeting, Ivory_Java.ConsentStatus.ConsentNotGiven);
        NativeCore.SetConsentStatus(Ivory_Java.ConsentCategory.Functional, Ivory_Java.ConsentStatus.ConsentGiven);
        FirebaseModuleBridgeHelper bridge = new FirebaseModuleBridgeHelper();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity.getApplication());
        int mark = NativeCore.calls.size();

        System.out.println("Analytics_Initialize -> " + callFirebaseBridge(bridge, "Analytics_Initialize"));
        callFirebaseBridge(bridge, "SetUserId", "player-7");
        callFirebaseBridge(bridge, "LogEvent", "level_start");
        callFirebaseBridge(bridge, "LogEvent", "a_very_long_event_name_that_firebase_would_reject", "{\"park\":{\"name\":\"north\"},\"tricks\":[\"ollie\",\"kickflip\"]}");
        callFirebaseBridge(bridge, "LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, "{\"ad_mediator\":\"mopub\",\"adunit_id\":\"banner-1\",\"ad_value\":0.02,\"ad_currency\":\"USD\"}");
        callFirebaseBridge(bridge, "LogTrackedEvent", "shop-opened", "{\"tab\":\"boards\"}");
        NativeCore.SetConsentStatus(Ivory_Java.ConsentCategory.Targeting, Ivory_Java.ConsentStatus.ConsentGiven);
        NativeCore.FireEvent(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, "{}");
        idle();
        for (FirebaseAnalytics.Event event : analytics.events) {
            System.out.println("analytics event " + event.name + " " + (event.parameters == null ? "(no parameters)" : event.parameters));
        }
        System.out.println("analytics user " + analytics.userId + ", properties " + analytics.userProperties + ", consent " + analytics.consent + ", collection " + analytics.collectionEnabled);
        System.out.println("core consent ids " + NativeCore.consentIds);

        NativeCore.QueueClick("Test Custom Keys");
        NativeCore.QueueClick("Test Custom Log Message");
        NativeCore.QueueClick("Report non-fatal exception");
        callFirebaseBridge(bridge, "AnalyticsRenderDebug");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        System.out.println("crashlytics keys " + crashlytics.customKeys + ", logs " + crashlytics.logs + ", exceptions " + crashlytics.exceptions);

        callFirebaseBridge(bridge, "Notifications_Initialize");
        callFirebaseBridge(bridge, "Notifications_GetToken");
        callFirebaseBridge(bridge, "SetTag", "skate_news");
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        System.out.println("messaging auto-init " + messaging.autoInitEnabled + ", topics " + messaging.topics);

        callFirebaseBridge(bridge, "Profilers_Initialize");
        callFirebaseBridge(bridge, "StartTrace", "level_load");
        callFirebaseBridge(bridge, "IncrementTraceMetric", "level_load", "assets", 12L);
        callFirebaseBridge(bridge, "SetTraceAttribute", "level_load", "park", "north");
        System.out.println("trace attribute park = " + callFirebaseBridge(bridge, "GetTraceAttribute", "level_load", "park"));
        callFirebaseBridge(bridge, "StopTrace", "level_load");
        for (Trace trace : FirebasePerformance.getInstance().traces) {
            System.out.println("trace " + trace.name + " metrics " + trace.metrics + " attributes " + trace.attributes + " ran " + trace.startTime + ".." + trace.stopTime + " ms");
        }

        callFirebaseBridge(bridge, "RemoteConfigs_Initialize", "remote_config_defaults");
        FirebaseRemoteConfig.getInstance().serverValues.put("daily_reward_coins", "400");
        callFirebaseBridge(bridge, "DownloadAndApplyRemoteConfig");
        System.out.println("remote config: daily_reward_coins " + callFirebaseBridge(bridge, "GetLongValue", "daily_reward_coins", 0L)
                + ", ads_enabled " + callFirebaseBridge(bridge, "GetBooleanValue", "ads_enabled", false)
                + ", board_speed_multiplier " + callFirebaseBridge(bridge, "GetDoubleValue", "board_speed_multiplier", 0.0)
                + ", store_layout as long " + callFirebaseBridge(bridge, "GetLongValue", "store_layout", -1L)
                + ", welcome_message " + callFirebaseBridge(bridge, "GetStringValue", "welcome_message"));
        printCoreCalls(mark);
    }

    /** Calls a Firebase bridge method, private ones too, as the core does through JNI, then runs what it posted. */
    private static Object callFirebaseBridge(FirebaseModuleBridgeHelper bridge, String name, Object... args) throws Exception {
        for (Method method : FirebaseModuleBridgeHelper.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
