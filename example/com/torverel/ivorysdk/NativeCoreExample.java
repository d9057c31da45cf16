package com.torverel.ivorysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.quavera.skateparty2lite.MainActivity;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.onetrust.OneTrustModuleBridgeHelper;
import com.torverel.ivorysdk.stub.NativeCore;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SDK's native core's part, played from Java: creates the module bridges and calls them as JNI does. */
@RunWith(RobolectricTestRunner.class)
public class NativeCoreExample {
    /** Calls a bridge method by name, private ones too, as JNI does. */
    private static Object Jni(Object bridge, String method, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                System.out.println("core -> " + bridge.getClass().getSimpleName() + "." + method + " = " + result);
                return result;
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void consents() throws Exception {
        NativeCore.Reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_Initialized, (name, data) -> {
            System.out.println("event " + name + " " + data);
            return true;
        });

        // The consent module: its config is the sample that names the offline data in the assets.
        String config;
        try (InputStream in = NativeCoreExample.class.getResourceAsStream("/consent_module_config.json")) {
            config = new Scanner(in).useDelimiter("\\A").next();
        }
        OneTrustModuleBridgeHelper consents = new OneTrustModuleBridgeHelper();
        Jni(consents, "LoadConfig", config);
        Jni(consents, "Initialize");
        for (int i = 0; i < 1000 && NativeCore.CallsOf("OneTrustModuleBridgeHelper.OnInitializedNative").isEmpty()
                && NativeCore.CallsOf("OneTrustModuleBridgeHelper.OnInitializeFailedNative").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Jni(consents, "GetConsentUIType");
        Jni(consents, "TryShowConsentUI");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + "; the user taps Reject All");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Ivory_Java.ConsentCategory category : Ivory_Java.ConsentCategory.values()) {
            System.out.println(category + ": " + Ivory_Java.ConsentStatus.values()[(Integer) Jni(consents, "GetUserConsentStatus", category.ordinal())]);
        }
        Jni(consents, "TryShowConsentUI");
        NativeCore.QueueClick("Init Response");
        Jni(consents, "RenderDebug");
        System.out.println("reached the core:");
        for (NativeCore.Received received : NativeCore.calls) {
            System.out.println("  " + received);
        }
    }
}
