/*
 * Checks the fallback order of getDeviceIMEI against shadowed telephony and secure settings. With
 * nothing set it returns a new random UUID on every call. An empty device id falls back to
 * ANDROID_ID, a non-empty device id wins, and withdrawing the phone-state permission falls back to
 * ANDROID_ID again.
 */
package com.quavera.nativeimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quavera.Plugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** getDeviceIMEI: the device id, else ANDROID_ID, else a random UUID. */
@RunWith(RobolectricTestRunner.class)
public class RRDeviceInfoTest {
    @Test
    public void deviceIdElseAndroidIdElseRandomUuid() {
        Activity activity = Plugins.start().get();
        RRDeviceInfo info = RRDeviceInfo.instance();
        String first = info.getDeviceIMEI();
        // The pattern accepts only the lowercase UUID form with a 4 as the version digit that
        // starts the third group.
        assertTrue(first, first.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertNotEquals(first, info.getDeviceIMEI());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // An empty device id counts as absent, so ANDROID_ID is returned instead.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("");
        assertEquals("9774d56d682e549c", info.getDeviceIMEI());

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", info.getDeviceIMEI());

        // Without the phone-state permission the device id is refused and ANDROID_ID stands in.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("9774d56d682e549c", info.getDeviceIMEI());
    }
}
