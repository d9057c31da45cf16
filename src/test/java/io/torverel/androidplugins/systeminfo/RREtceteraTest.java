/*
 * Tests the plugin's device facts, memory and GL values, activity spinner, permissions,
 * preferences, localization and two dialogs on the launcher activity under Robolectric. Plugins
 * and the statically imported helpers start the activity, reach shadows and click dialog buttons.
 * Each test takes the plugin from RREtcetera.instance() after the activity starts, and the default
 * locale is restored after every test because one test switches it to German.
 */
package io.torverel.androidplugins.systeminfo;

import static com.quavera.RREtceteraTest.activityManager;
import static com.quavera.RREtceteraTest.closesByItself;
import static com.quavera.RREtceteraTest.gles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.quavera.Plugins;
import com.quavera.skateparty2lite.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** The v2 plugin's jobs as the game's scripts call them on the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class RREtceteraTest {
    /**
     * A runtime permission that the test application does not hold until the test grants it.
     */
    static final String PHONE = "android.permission.READ_PHONE_STATE";

    /**
     * Captured when the test instance is created, so restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private MainActivity activity;
    private RREtcetera plugin;

    @Before
    public void launch() {
        activity = Plugins.start().get();
        plugin = RREtcetera.instance();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void deviceFacts() {
        // Stored in the secure settings first so that GetAndroidID returns this exact value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("Skateboarding Lite", RREtcetera.getApplicationName());
        assertEquals("0123456789abcdef", plugin.GetAndroidID());
        // Robolectric's default configuration gives 160 dpi and a normal screen layout, so neither
        // the large nor the tablet check holds.
        assertEquals(160, plugin.getDensityDpi());
        assertEquals("SCREENLAYOUT_SIZE_NORMAL", plugin.getScreenLayoutString());
        assertFalse(plugin.isLargeDevice());
        assertFalse(plugin.isTabletDevice());
        assertEquals(35, plugin.OSSDKVersion());
        assertEquals("robolectric", plugin.DeviceModel());
        assertEquals("robolectric", plugin.DeviceManufac());
        assertFalse(plugin.IsGoogleTV());
        assertFalse(plugin.IsGoogleTVFeature());

        // Changes the qualifiers, then restarts the activity and fetches the plugin again so both
        // checks read the new xlarge configuration.
        RuntimeEnvironment.setQualifiers("xlarge-mdpi");
        activity = Plugins.start().get();
        plugin = RREtcetera.instance();
        assertTrue(plugin.isLargeDevice());
        assertTrue(plugin.isTabletDevice());
    }

    @Test
    public void memoryAndGl() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2147483648 bytes; divided by 1048576 this gives the 2048 asserted below.
        memory.availMem = 2L << 30;
        activityManager(activity).setMemoryInfo(memory);
        activityManager(activity).setMemoryClass(192);
        activityManager(activity).setDeviceConfigurationInfo(gles(0x00020000));
        assertEquals(2048, plugin.GetSystemAvailableMemory());
        assertFalse(plugin.IsLowMemory());
        assertEquals(192, plugin.GetMemoryClass());
        // The configured GLES value is returned unchanged, and GetRenderTargetCount gives 1 for
        // it.
        assertEquals(0x00020000, plugin.GetGLVersion());
        assertEquals(1, plugin.GetRenderTargetCount());
    }

    @Test
    public void activitySpinnerShowsHidesAndClosesByItself() throws InterruptedException {
        // A delay of 0 leaves the spinner up until it is hidden explicitly.
        plugin.SetActivitySpinnerVisible(true, "Loading...", 0);
        assertTrue(plugin.IsActivitySpinnerVisible());
        plugin.SetActivitySpinnerVisible(false, "", 0);
        assertFalse(plugin.IsActivitySpinnerVisible());
        // With a delay of 50, closesByItself expects the spinner to go away without another call.
        plugin.SetActivitySpinnerVisible(true, "Saving...", 50);
        assertTrue(plugin.IsActivitySpinnerVisible());
        assertTrue(closesByItself(plugin::IsActivitySpinnerVisible));
    }

    @Test
    public void permissionsPreferencesAndLocalization() {
        assertFalse(plugin.CheckApplicationPermission(PHONE));
        // Before any request, no rationale dialog is called for.
        assertFalse(plugin.ShouldShowPermissionDialog(PHONE));
        plugin.RequestPermission(PHONE, 7);
        // The request code is passed through unchanged to the permission request.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        assertTrue(plugin.CheckApplicationPermission(PHONE));

        // Written to the preferences file named after the package; commit writes synchronously, so
        // the read below sees the value.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("vibrate", true).commit();
        assertTrue("read before anything opened the preferences", plugin.GetSharedPreferencesBoolean("vibrate"));
        plugin.SetLocalizationMap("play", "Spielen");
        assertEquals("Spielen", RREtcetera.GetString("play"));
        // An unknown key returns "Missing Key:" followed by the key.
        assertEquals("Missing Key:quit", RREtcetera.GetString("quit"));
    }

    @Test
    public void appLockedDialogShownOnceOpensUrlAndFinishes() {
        plugin.ShowAppLockedDialog("Locked", "Please update.", "UPDATE", "https://store.example/update");
        // The second call is ignored while the first dialog is shown.
        plugin.ShowAppLockedDialog("Locked", "Please update.", "UPDATE", "https://store.example/update");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The positive button starts an activity with the given URL as its data and then finishes
        // the launcher activity.
        Plugins.click(Plugins.dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://store.example/update", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentGrantedAfterAccept() {
        // A German default locale makes the consent dialog use its German strings.
        Locale.setDefault(Locale.GERMAN);
        assertEquals(0, plugin.CheckConsentGranted());
        plugin.ShowConsentDialog();
        plugin.ShowConsentDialog();
        // The repeated ShowConsentDialog call shows no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog d = Plugins.dialog();
        assertFalse(shadowOf(d).isCancelable());
        assertTrue(Plugins.texts(d), Plugins.texts(d).startsWith("Wichtig | Mit der Option Akzeptieren stimme ich den"));
        assertTrue(Plugins.texts(d).endsWith(" | Akzeptieren | "));
        Spanned message = (Spanned) ((TextView) d.findViewById(android.R.id.message)).getText();
        assertEquals(List.of("http://publisher.example/terms-of-service", "http://publisher.example/privacy"),
                Arrays.stream(message.getSpans(0, message.length(), URLSpan.class)).map(URLSpan::getURL).collect(Collectors.toList()));
        // The status stays 0 while the dialog is shown; accepting sets it to 1 and closes the
        // dialog.
        assertEquals("Unknown while shown", 0, plugin.CheckConsentGranted());
        Plugins.click(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Granted", 1, plugin.CheckConsentGranted());
        assertTrue(Plugins.dialog() == null);
    }
}
