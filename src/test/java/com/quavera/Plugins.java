/*
 * Test helpers for the plugin tests: start resets the plugins' static fields by reflection and
 * launches MainActivity through create, start and resume. The other helpers add the permission
 * fragment, read and answer the permission request Robolectric recorded as an activity started for
 * result, and read or click the alert dialog on screen. The reflective get and set turn any
 * missing or inaccessible field into an AssertionError, so a renamed field fails the test at once.
 */
package com.quavera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.quavera.skateparty2lite.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/** Starts the game as the launcher does, with the plugins' static state of earlier tests cleared. */
public final class Plugins {
    /**
     * Android's permission request intent carries its permission names and grant results under
     * these extras; requested reads the names, and answer sends both back.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    public static ActivityController<MainActivity> start() {
        // Both RREtcetera classes are reset by field name, so a field missing from either fails
        // start with an AssertionError.
        for (Class<?> c : new Class<?>[] {RREtcetera.class, io.torverel.androidplugins.systeminfo.RREtcetera.class}) {
            for (String name : new String[] {"_instance", "_activityDialog", "prefs"}) set(c, name, null);
        }
        set(RRPermissionFragment.class, "m_state", RRPermissionFragment.eState.None);
        set(io.torverel.androidplugins.systeminfo.RRPermissionFragment.class, "m_state",
                io.torverel.androidplugins.systeminfo.RRPermissionFragment.eState.None);
        ((Map<?, ?>) get(RREtcetera.class, "m_localizationMap")).clear();
        ((Map<?, ?>) get(io.torverel.androidplugins.systeminfo.RREtcetera.class, "mLocalizationMap")).clear();
        UnityPlayer.sentMessages.clear();
        // setup runs create, start and resume, so the activity is in front when the test begins.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Adds the fragment as the game's scripts do; the caller then tells it OnUnityReady. */
    public static <F extends Fragment> F add(Activity activity, F fragment) {
        // commitNow adds the fragment synchronously, so the caller can use it right after this
        // returns.
        activity.getFragmentManager().beginTransaction().add(fragment, "RRPermissionFragment").commitNow();
        return fragment;
    }

    /** The permissions of the pending system request, or null when nothing was requested. */
    public static String requested(Activity activity) {
        ShadowActivity.IntentForResult r = shadowOf(activity).peekNextStartedActivityForResult();
        // Several permissions come back joined by commas, for example "a,b".
        return r == null ? null : String.join(",", r.intent.getStringArrayExtra(NAMES));
    }

    /** Answers the pending system request as the user does; a grant is also recorded for later checks. */
    public static void answer(Activity activity, boolean grant) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(NAMES);
        // The grant is also recorded on the application, so later permission checks see it as
        // held.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, given for every requested name
        // alike.
        Arrays.fill(results, grant ? 0 : -1);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
    }

    /** The alert dialog on screen, or null. */
    public static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, which counts as no dialog.
        return d != null && d.isShowing() ? d : null;
    }

    /** Title | message | positive | negative button of the dialog. */
    public static String texts(AlertDialog d) {
        return shadowOf(d).getTitle() + " | " + shadowOf(d).getMessage() + " | " + d.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + " | " + d.getButton(AlertDialog.BUTTON_NEGATIVE).getText();
    }

    public static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idles the main looper so the work the click posted has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object get(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // Passes null as the receiver, so only static fields can be read this way.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
