/*
 * Drives the RREtcetera plugin under Robolectric as the game's scripts would. Before each test,
 * launch starts the launcher activity through Plugins.start and fetches the plugin singleton. Each
 * test first sets up a shadow (secure settings, package manager features, activity manager memory
 * and GL info, permissions or preferences), then checks what the plugin reports or shows. Dialogs
 * are read back through ShadowDialog and the Plugins helpers. closesByItself pumps the main looper
 * so that a spinner dismissal posted from another thread gets to run.
 */
package com.quavera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.quavera.skateparty2lite.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The v1 plugin's jobs as the game's scripts call them on the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class RREtceteraTest {
    /**
     * The permission name as a plain string, equal to Manifest.permission.WRITE_EXTERNAL_STORAGE.
     */
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private MainActivity activity;
    private RREtcetera plugin;

    @Before
    public void launch() {
        // The plugin is fetched after the activity has started, and tests that relaunch the
        // activity fetch it again.
        activity = Plugins.start().get();
        plugin = RREtcetera.instance();
    }

    /** Waits for the spinner's closing thread and runs what it posts to the main looper. */
    public static boolean closesByItself(BooleanSupplier visible) throws InterruptedException {
        // At most 500 passes of a 10 ms sleep, so the wait gives up after roughly 5 seconds. Each
        // pass idles the main looper so that a hide posted from the closing thread actually runs;
        // without the idle the spinner would never close in the test.
        for (int i = 0; i < 500 && visible.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // True only if the spinner is gone; false if it is still visible after the last pass.
        return !visible.getAsBoolean();
    }

    public static ShadowActivityManager activityManager(Activity activity) {
        // Casts the system service to ActivityManager and returns its shadow, on which memory
        // info, memory class and device configuration can be set.
        return shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
    }

    public static ConfigurationInfo gles(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x00020000 means GLES 2.0.
        info.reqGlEsVersion = version;
        return info;
    }

    @Test
    public void deviceFacts() {
        // A fixed ANDROID_ID is written to secure settings first, so GetAndroidID has a known
        // value to return.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("Skateboarding Lite", RREtcetera.getApplicationName());
        assertEquals("9774d56d682e549c", plugin.GetAndroidID());
        // Robolectric's default qualifiers give a normal-size mdpi screen at 160 dpi, which counts
        // as neither large nor tablet.
        assertEquals(160, plugin.getDensityDpi());
        assertEquals("SCREENLAYOUT_SIZE_NORMAL", plugin.getScreenLayoutString());
        assertFalse(plugin.isLargeDevice());
        assertFalse(plugin.isTabletDevice());
        assertEquals(35, plugin.OSSDKVersion());
        assertEquals("robolectric", plugin.DeviceModel());
        assertEquals("robolectric", plugin.DeviceManufac());
        assertFalse(plugin.IsGoogleTV());
        assertFalse(plugin.IsGoogleTVFeature());
    }

    @Test
    public void largeAndTabletFollowScreenSizeAndDensity() {
        // A large screen makes isLargeDevice true but not isTabletDevice; only the xlarge screen
        // that follows is reported as a tablet.
        RuntimeEnvironment.setQualifiers("large-xxhdpi");
        // The activity is started again so that it, and the plugin read after it, see the new
        // qualifiers.
        activity = Plugins.start().get();
        plugin = RREtcetera.instance();
        assertEquals("SCREENLAYOUT_SIZE_LARGE", plugin.getScreenLayoutString());
        assertTrue(plugin.isLargeDevice());
        assertFalse(plugin.isTabletDevice());

        RuntimeEnvironment.setQualifiers("xlarge-hdpi");
        activity = Plugins.start().get();
        plugin = RREtcetera.instance();
        assertEquals("SCREENLAYOUT_SIZE_XLARGE", plugin.getScreenLayoutString());
        assertTrue(plugin.isTabletDevice());
    }

    @Test
    public void deviceWithoutTouchscreenCountsAsTv() {
        // With the touchscreen feature off and the "com.google.android.tv" feature on, both TV
        // checks report true.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.tv", true);
        assertTrue(plugin.IsGoogleTV());
        assertTrue(plugin.IsGoogleTVFeature());
    }

    @Test
    public void memoryAndGl() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // availMem is 3 GiB plus 512 KiB: 3221225472 + 524288 = 3221749760 bytes, which is 3072.5
        // MiB. The expected 3072 shows the plugin reports whole megabytes and drops the half.
        memory.availMem = (3L << 30) + (512 << 10);
        memory.lowMemory = true;
        activityManager(activity).setMemoryInfo(memory);
        activityManager(activity).setMemoryClass(256);
        // 0x00020000 is GLES 2.0, so the render target count expected below is 1.
        activityManager(activity).setDeviceConfigurationInfo(gles(0x00020000));
        assertEquals(3072, plugin.GetSystemAvailableMemory());
        assertTrue(plugin.IsLowMemory());
        assertEquals(256, plugin.GetMemoryClass());
        assertEquals(0x00020000, plugin.GetGLVersion());
        assertEquals("one draw buffer below GLES 3", 1, plugin.GetRenderTargetCount());
    }

    @Test
    public void activitySpinnerShowsHidesAndClosesByItself() throws InterruptedException {
        // Shown with a timeout of 0, this spinner is hidden here by the explicit false call. The
        // next one, shown with 50, closes without any call.
        plugin.SetActivitySpinnerVisible(true, "Loading...", 0);
        assertTrue(plugin.IsActivitySpinnerVisible());
        // The message is read from the most recent dialog, which must be a ProgressDialog for the
        // cast to succeed.
        assertEquals("Loading...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        plugin.SetActivitySpinnerVisible(false, "", 0);
        assertFalse(plugin.IsActivitySpinnerVisible());

        plugin.SetActivitySpinnerVisible(true, "Saving...", 50);
        assertTrue(plugin.IsActivitySpinnerVisible());
        assertEquals("Saving...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(closesByItself(plugin::IsActivitySpinnerVisible));
    }

    @Test
    public void permissionsPreferencesAndLocalization() {
        // Setting the rationale flag before the grant makes ShouldShowPermissionDialog true while
        // CheckApplicationPermission is still false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        assertFalse(plugin.CheckApplicationPermission(STORAGE));
        assertTrue(plugin.ShouldShowPermissionDialog(STORAGE));
        plugin.RequestPermission(STORAGE, 42);
        // RequestPermission passes both the permission name and the request code 42 through to the
        // activity's permission request.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        assertTrue(plugin.CheckApplicationPermission(STORAGE));

        // Writes straight to the private preferences file named after the package. A key that was
        // never written, such as "music", reads as false.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("sound", true).commit();
        assertTrue("read before anything opened the preferences", plugin.GetSharedPreferencesBoolean("sound"));
        assertFalse(plugin.GetSharedPreferencesBoolean("music"));

        // A second call with the same key replaces the first value. A key that was never set comes
        // back as "Missing Key:" followed by the key.
        plugin.SetLocalizationMap("play", "Play");
        plugin.SetLocalizationMap("play", "Jouer");
        assertEquals("Jouer", RREtcetera.GetString("play"));
        assertEquals("Missing Key:quit", RREtcetera.GetString("quit"));
    }

    @Test
    public void appLockedDialogShownOnceOpensUrlAndFinishes() {
        // The dialog is requested twice, but only one is shown.
        plugin.ShowAppLockedDialog("Locked", "Please update.", "UPDATE", "https://store.example/update");
        plugin.ShowAppLockedDialog("Locked", "Please update.", "UPDATE", "https://store.example/update");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog d = Plugins.dialog();
        assertFalse(shadowOf(d).isCancelable());
        // Plugins.texts joins the parts with " | ". The fourth part is empty, so this dialog
        // carries only the one button label.
        assertEquals("Locked | Please update. | UPDATE | ", Plugins.texts(d));
        assertFalse(activity.isFinishing());
        // Pressing UPDATE starts an ACTION_VIEW intent for the URL and finishes the activity. The
        // final null check shows exactly one activity was started.
        Plugins.click(d, AlertDialog.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://store.example/update", opened.getDataString());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
