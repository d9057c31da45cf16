/*
 * Exercises two generations of the game's Unity device plugins, RREtcetera in com.quavera and its
 * counterpart in io.torverel.androidplugins.systeminfo, against a Robolectric activity. The run
 * first fixes the device inputs: a set Android ID, 3 GiB of available memory and an OpenGL ES
 * version on the activity manager's shadow. It then calls each plugin's device, memory, spinner,
 * permission, preferences and localization methods, followed by v2's consent dialog, both
 * permission fragments and v1's app-locked dialog, printing each result through print. Spinner
 * checks go through waitSpinnerClosed, which sleeps and idles the main looper until the spinner
 * reports hidden. The messages sent to Unity are listed at the end from UnityPlayer.sentMessages.
 */
package com.quavera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.provider.Settings;

import com.quavera.nativeimei.RRDeviceInfo;
import com.quavera.skateparty2lite.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Calls the Unity plugins of both versions as the game's scripts do and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class GameScriptsExample {
    /**
     * Full permission string used for every check and request below, in both plugins.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Writing the secure ANDROID_ID setting gives both plugins' GetAndroidID calls a set value
        // to read.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 × 2^30 = 3,221,225,472 bytes, that is 3 GiB of available memory.
        memory.availMem = 3L << 30;
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x00030002 is OpenGL ES 3.2.
        gl.reqGlEsVersion = 0x00030002;
        // Both values go onto the shadow of the activity's own ActivityManager, which is what the
        // memory and GL calls below are printed against.
        shadowOf((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

        // Each plugin object comes from its instance() accessor, while getApplicationName,
        // GetSharedPreferences and GetString are called statically.
        RREtcetera v1 = RREtcetera.instance();
        print("v1 device", RREtcetera.getApplicationName(), v1.GetAndroidID(), v1.getDensityDpi(), v1.getScreenLayoutString(),
                v1.isLargeDevice(), v1.isTabletDevice(), v1.OSSDKVersion(), v1.DeviceModel(), v1.DeviceManufac(),
                v1.IsGoogleTV(), v1.IsGoogleTVFeature());
        print("v1 memory/GL", v1.GetSystemAvailableMemory(), v1.IsLowMemory(), v1.GetMemoryClass(), v1.GetGLVersion(), v1.GetRenderTargetCount());
        // The third argument is the auto-close delay in milliseconds, 0 here; the later call with
        // 100 is the one the test waits out.
        v1.SetActivitySpinnerVisible(true, "Loading...", 0);
        print("v1 spinner shown", v1.IsActivitySpinnerVisible());
        v1.SetActivitySpinnerVisible(false, "", 0);
        print("v1 spinner hidden", v1.IsActivitySpinnerVisible());
        v1.SetActivitySpinnerVisible(true, "Saving...", 100);
        // Java evaluates arguments left to right, so "before" is read right after showing, and
        // only then does waitSpinnerClosed poll for the timed hide.
        print("v1 spinner auto-close 100 ms: before", v1.IsActivitySpinnerVisible(), "after", waitSpinnerClosed(v1::IsActivitySpinnerVisible));
        print("v1 permission", v1.CheckApplicationPermission(STORAGE), v1.ShouldShowPermissionDialog(STORAGE));
        // Request code 7; the shadow activity records the request, which the next line reads back.
        v1.RequestPermission(STORAGE, 7);
        print("v1 requested", String.join(",", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // commit() writes synchronously, so the read on the next line sees sound_on, while
        // music_on was never set and shows the result for a missing key.
        RREtcetera.GetSharedPreferences().edit().putBoolean("sound_on", true).commit();
        print("v1 prefs", v1.GetSharedPreferencesBoolean("sound_on"), v1.GetSharedPreferencesBoolean("music_on"));
        // GetString is asked for the mapped key and for bye, which has no mapping.
        v1.SetLocalizationMap("hello", "Bonjour");
        print("v1 strings", RREtcetera.GetString("hello"), RREtcetera.GetString("bye"));
        print("v1 IMEI", RRDeviceInfo.instance().getDeviceIMEI());

        // The v2 class shares the simple name RREtcetera, so it is written fully qualified
        // throughout.
        io.torverel.androidplugins.systeminfo.RREtcetera v2 = io.torverel.androidplugins.systeminfo.RREtcetera.instance();
        print("v2 device", io.torverel.androidplugins.systeminfo.RREtcetera.getApplicationName(), v2.GetAndroidID(), v2.getDensityDpi(),
                v2.getScreenLayoutString(), v2.isLargeDevice(), v2.isTabletDevice(), v2.OSSDKVersion(), v2.DeviceModel(),
                v2.DeviceManufac(), v2.IsGoogleTV(), v2.IsGoogleTVFeature());
        print("v2 memory/GL", v2.GetSystemAvailableMemory(), v2.IsLowMemory(), v2.GetMemoryClass(), v2.GetGLVersion(), v2.GetRenderTargetCount());
        // v2 is tested only with the timed close, using the same 100 ms and the same polling
        // helper.
        v2.SetActivitySpinnerVisible(true, "Loading...", 100);
        print("v2 spinner auto-close 100 ms: before", v2.IsActivitySpinnerVisible(), "after", waitSpinnerClosed(v2::IsActivitySpinnerVisible));
        print("v2 permission", v2.CheckApplicationPermission(STORAGE), v2.ShouldShowPermissionDialog(STORAGE));
        io.torverel.androidplugins.systeminfo.RREtcetera.GetSharedPreferences().edit().putBoolean("vibrate", true).commit();
        print("v2 prefs", v2.GetSharedPreferencesBoolean("vibrate"));
        v2.SetLocalizationMap("hello", "Hallo");
        print("v2 strings", io.torverel.androidplugins.systeminfo.RREtcetera.GetString("hello"),
                io.torverel.androidplugins.systeminfo.RREtcetera.GetString("bye"));
        // Consent is printed before the dialog and again after Accept to show what the positive
        // button changes.
        print("v2 consent before", v2.CheckConsentGranted());
        v2.ShowConsentDialog();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        print("v2 consent dialog", shadowOf(consent).getTitle(), consent.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // performClick runs the button's listener; idling lets anything it posted to the main
        // looper finish before consent is read again.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        print("v2 consent after Accept", v2.CheckConsentGranted());

        RRPermissionFragment f1 = new RRPermissionFragment();
        // commitNow attaches the fragment synchronously, so OnUnityReady runs on an attached
        // fragment; the two fragments use different tags.
        activity.getFragmentManager().beginTransaction().add(f1, "RRPermissionFragment").commitNow();
        f1.OnUnityReady();
        // v1's request is read from the activity started for result, through requested.
        print("v1 fragment requests", String.join(",", requested(activity)));
        io.torverel.androidplugins.systeminfo.RRPermissionFragment f2 = new io.torverel.androidplugins.systeminfo.RRPermissionFragment();
        activity.getFragmentManager().beginTransaction().add(f2, "RRPermissionFragmentV2").commitNow();
        f2.OnUnityReady();
        // v2's fragment is observed through the latest alert dialog's title and message rather
        // than through a started activity.
        print("v2 fragment intro", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The last argument is the address the Update button is expected to open; after the click
        // the started intent's data and the activity's finishing state are printed.
        v1.ShowAppLockedDialog("Update needed", "This version is locked.", "Update", "https://store.example/app");
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        print("v1 app locked dialog", shadowOf(locked).getTitle(), locked.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        locked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        print("v1 app locked button: opened", shadowOf(activity).getNextStartedActivity().getData(), "finishing", activity.isFinishing());

        StringBuilder sent = new StringBuilder();
        // Each message is an array of parts joined with dots; the count is printed ahead of them.
        for (String[] m : UnityPlayer.sentMessages) sent.append(' ').append(String.join(".", m));
        print("UnityPlayer.sentMessages", UnityPlayer.sentMessages.size() + sent.toString());
    }

    /**
     * Takes the next activity started for result and reads the platform's permission-names extra
     * from its intent, so it needs such an activity to have been started.
     */
    private static String[] requested(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
    }

    /**
     * Polls at most 100 times, 20 ms apart (about 2 seconds), idling the main looper each round so
     * a posted hide can run; the final visibility is returned, so true means the spinner never
     * closed in time.
     */
    private static boolean waitSpinnerClosed(java.util.function.BooleanSupplier visible) throws InterruptedException {
        for (int i = 0; i < 100 && visible.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return visible.getAsBoolean();
    }

    /**
     * Joins the label and each value with single spaces, printing null values as "null", and
     * writes one line.
     */
    private static void print(String what, Object... values) {
        StringBuilder b = new StringBuilder(what).append(':');
        for (Object v : values) b.append(' ').append(v);
        System.out.println(b);
    }
}
