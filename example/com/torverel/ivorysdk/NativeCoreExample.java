package com.torverel.ivorysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.mopub.common.MoPubReward;
import com.quavera.skateparty2lite.MainActivity;
import com.torverel.ivorysdk.core.AdMediatorBridgeHelper;
import com.torverel.ivorysdk.mopub.MoPubAdMediatorBridgeHelper;
import com.torverel.ivorysdk.stub.NativeCore;

import java.lang.reflect.Method;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The native core's part, done as the core does it: creates the module bridges, calls their methods (private ones too, as JNI does) and prints what reached the core. */
@RunWith(RobolectricTestRunner.class)
public class NativeCoreExample {
    /** Calls the bridge's method of that name whose parameters take the arguments, whatever its access (the core's own, in the base class, first). */
    private static Object Call(Object bridge, String name, Object... args) throws Exception {
        for (Class<?> type : new Class<?>[] {AdMediatorBridgeHelper.class, bridge.getClass()}) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && !java.lang.reflect.Modifier.isAbstract(method.getModifiers()) && Fits(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(bridge, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean Fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !(types[i].isPrimitive() ? types[i] == float.class && args[i] instanceof Float || types[i] == int.class && args[i] instanceof Integer : types[i].isInstance(args[i]))) {
                return false;
            }
        }
        return true;
    }

    private static void Show(String step) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + step);
        for (NativeCore.Received received : NativeCore.calls) {
            if (!received.name.startsWith("DebugModule.") && !received.name.startsWith("PlatformHelper.Get") && !received.name.endsWith("AdNetworkInitialized")) {
                System.out.println("   " + received);
            }
        }
        NativeCore.calls.clear();
    }

    @Test
    public void mopub() throws Exception {
        NativeCore.Reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MoPubAdMediatorBridgeHelper bridge = new MoPubAdMediatorBridgeHelper();
        bridge.ListenToLogs();
        System.out.println("Initialize: " + Call(bridge, "Initialize", "mopub-app-unit"));
        Show("initialized");

        Object banner = Call(bridge, "LoadBanner", "main", 320f, 50f, new String[] {"banner-unit", "banner-aps-unit"},
                new float[] {320, 320}, new float[] {50, 50}, new String[] {null, "AmazonPublisherServices"},
                new String[] {null, "{\"width\":320,\"height\":50,\"slotUUID\":\"slot-1\"}"});
        Show("banner loaded");
        System.out.println("ShowBanner: " + Call(bridge, "ShowBanner", banner) + ", shown: " + Call(bridge, "IsBannerShown", banner));
        ((ViewGroup) banner).getChildAt(0).performClick();
        Show("banner shown and clicked");

        Object interstitial = Call(bridge, "LoadInterstitial", "interstitial-unit", "AmazonPublisherServices", "{\"slotUUID\":\"slot-2\"}");
        Show("interstitial loaded");
        System.out.println("IsInterstitialLoaded: " + Call(bridge, "IsInterstitialLoaded", interstitial) + ", ShowInterstitial: " + Call(bridge, "ShowInterstitial", interstitial));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.dismiss();
        Show("interstitial shown, clicked and closed");

        Object rewarded = Call(bridge, "LoadRewardedVideo", "rewarded-unit");
        Show("rewarded video loaded");
        System.out.println("ShowRewardedVideo: " + Call(bridge, "ShowRewardedVideo", rewarded));
        shadowOf(Looper.getMainLooper()).idle();
        // What the player does with the video, as the network reports it.
        bridge.onRewardedAdCompleted(Set.of("rewarded-unit"), MoPubReward.success("coins", 10));
        bridge.onRewardedAdClosed("rewarded-unit");
        Show("rewarded video shown, completed and closed");
    }
}
