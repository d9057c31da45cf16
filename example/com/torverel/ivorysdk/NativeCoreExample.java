package com.torverel.ivorysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.common.MoPubReward;
import com.quavera.skateparty2lite.MainActivity;
import com.torverel.ivorysdk.core.AdMediatorBridgeHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PrivacyCenterFragment;
import com.torverel.ivorysdk.core.R;
import com.torverel.ivorysdk.mopub.MoPubAdMediatorBridgeHelper;
import com.torverel.ivorysdk.stub.NativeCore;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    /** Calls the ad bridge's method of that name whose parameters take the arguments, whatever its access, as JNI does (the core's own, in the base class, first). */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Class<?> type : new Class<?>[] {AdMediatorBridgeHelper.class, bridge.getClass()}) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && !Modifier.isAbstract(method.getModifiers()) && fits(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(bridge, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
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

    @Test
    public void mopub() throws Exception {
        MoPubAdMediatorBridgeHelper bridge = new MoPubAdMediatorBridgeHelper();
        bridge.ListenToLogs();
        int mark = NativeCore.calls.size();
        System.out.println("Initialize returned " + call(bridge, "Initialize", "mopub-app-unit"));
        idle();
        printCoreCalls(mark);

        Object banner = call(bridge, "LoadBanner", "main", 320f, 50f, new String[] {"banner-aps-unit", "banner-unit"},
                new float[] {320, 320}, new float[] {50, 50}, new String[] {"AmazonPublisherServices", null},
                new String[] {"{\"width\":320,\"height\":50,\"slotUUID\":\"slot-1\"}", null});
        mark = NativeCore.calls.size();
        idle();
        System.out.println("banner loaded:");
        printCoreCalls(mark);
        mark = NativeCore.calls.size();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle();
        dialog.dismiss();
        idle();
        System.out.println("interstitial shown, clicked and closed:");
        printCoreCalls(mark);

        mark = NativeCore.calls.size();
        Object rewarded = call(bridge, "LoadRewardedVideo", "rewarded-unit");
        idle();
        System.out.println("rewarded video loaded: ShowRewardedVideo " + call(bridge, "ShowRewardedVideo", rewarded));
        idle();
        // What the player does with the video, as the network reports it.
        bridge.onRewardedAdCompleted(Set.of("rewarded-unit"), MoPubReward.success("coins", 10));
        bridge.onRewardedAdClosed("rewarded-unit");
        System.out.println("rewarded video shown, completed and closed:");
        printCoreCalls(mark);
    }
}
