/*
 * Walks the permission fragment through its states under Robolectric. The fragment is attached
 * with Plugins.add but asks for nothing until OnUnityReady is called; after that, each system
 * answer fed in through Plugins.answer moves it on. Denials branch on the shadowed rationale flag:
 * with the flag set a retry dialog appears, and without it the fragment either shows a settings
 * dialog or records a skip, depending on the permission. The state is read from the m_state field
 * through Plugins.get. Dialog texts follow the default locale, which some tests change and
 * restoreLocale puts back afterwards.
 */
package com.quavera;

import static com.quavera.Plugins.answer;
import static com.quavera.Plugins.click;
import static com.quavera.Plugins.dialog;
import static com.quavera.Plugins.requested;
import static com.quavera.Plugins.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.quavera.RRPermissionFragment.eState;
import com.quavera.skateparty2lite.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** The v1 permission flow: storage, then phone state, then done; accounts and location on request. */
@RunWith(RobolectricTestRunner.class)
public class RRPermissionFragmentTest {
    /**
     * Permission names as plain strings, matched against what the fragment passes to the system
     * request.
     */
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static final String PHONE = "android.permission.READ_PHONE_STATE";
    static final String ACCOUNTS = "android.permission.GET_ACCOUNTS";
    static final String LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    /**
     * Captured when the test object is created so that restoreLocale can undo the
     * Locale.setDefault calls; otherwise the changed locale would carry into later tests in the
     * same JVM.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RRPermissionFragment fragment;

    @Before
    public void launch() {
        controller = Plugins.start();
        activity = controller.get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private void ready() {
        fragment = Plugins.add(activity, new RRPermissionFragment());
        // The flow starts only here, at OnUnityReady.
        fragment.OnUnityReady();
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private void rationale(String permission, boolean show) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    private static eState state() {
        // Read by class and field name, with no fragment instance passed in.
        return (eState) Plugins.get(RRPermissionFragment.class, "m_state");
    }

    @Test
    public void asksStorageThenPhoneStateThenDone() {
        fragment = Plugins.add(activity, new RRPermissionFragment());
        assertNull("the view alone does not start the flow", requested(activity));
        fragment.OnUnityReady();
        assertEquals(STORAGE, requested(activity));
        // Granting each pending request moves the flow from storage to phone state and then to
        // Done, with no dialog along the way.
        answer(activity, true);
        assertEquals(PHONE, requested(activity));
        answer(activity, true);
        assertEquals(eState.Done, state());
        assertNull(requested(activity));
        assertNull(dialog());
    }

    @Test
    public void storageDeniedShowsRetryDialogInDeviceLanguage() {
        Locale.setDefault(Locale.FRENCH);
        ready();
        // With the rationale flag set, a denial brings up the retry dialog. Its text is French
        // because the locale was set before the flow started.
        rationale(STORAGE, true);
        answer(activity, false);
        AlertDialog d = dialog();
        assertEquals("Accès au stockage | L'accès au stockage est nécessaire pour terminer l'installation du jeu. Skateboarding ne "
                + "pourra pas être lancé si cet accès est refusé. | RECOMMENCER | FERMER LE JEU", texts(d));
        // The negative button (close game) sets the Quit state, which calls System.exit: never pressed.
        click(d, AlertDialog.BUTTON_POSITIVE);
        // Retry closes the dialog and repeats the same storage request. A second denial leaves the
        // state at ExternalStorageDenied.
        assertNull(dialog());
        assertEquals("Retry asks the system again", STORAGE, requested(activity));
        answer(activity, false);
        assertEquals(eState.ExternalStorageDenied, state());
    }

    @Test
    public void storageDeniedForGoodLeadsToSettingsAndRestartsOnReturn() {
        Locale.setDefault(Locale.GERMAN);
        ready();
        // Without the rationale flag the denial counts as permanent, and the positive button opens
        // the app details screen in Settings for this package.
        rationale(STORAGE, false);
        answer(activity, false);
        AlertDialog d = dialog();
        assertEquals("Speicherberechtigung | Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung "
                + "benötigt. Skateboarding kann nicht gestartet werden, wenn diese Berechtigung verweigert wird. Gehe zu "
                + "Einstellungen/Apps/Skateboarding Lite/Berechtigungen, um die Berechtigungen zu verändern. | EINSTELLUNGEN | "
                + "SPIEL SCHLIESSEN", texts(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.quavera.skateparty2lite", settings.getDataString());
        grant(STORAGE);
        // Once storage is granted in Settings, a pause and resume is enough for the fragment to
        // check again and move on to phone state.
        controller.pause().resume();
        assertEquals(PHONE, requested(activity));
    }

    @Test
    public void phoneStateSkippedWithImSureIsStoredForLaterLaunches() {
        // Dutch has no translation, so the dialog below comes out in English.
        Locale.setDefault(new Locale("nl"));
        // Because storage is already granted, the flow goes straight to the phone-state request.
        grant(STORAGE);
        ready();
        assertEquals(PHONE, requested(activity));
        rationale(PHONE, true);
        answer(activity, false);
        AlertDialog d = dialog();
        assertEquals("Call permission | Phone permissions are required for security reasons. Certain game features will not work "
                + "properly if this permission is denied. | RETRY | I’M SURE", texts(d));
        // "I'M SURE" ends the flow at Done. The choice is kept, so on a fresh launch the flow asks
        // for nothing and is Done at once.
        click(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(eState.Done, state());

        activity = Plugins.start().get();
        ready();
        assertNull(requested(activity));
        assertEquals(eState.Done, state());
    }

    @Test
    public void phoneStateDeniedForGoodIsStoredAndEndsTheFlow() {
        grant(STORAGE);
        ready();
        // A permanent phone-state denial shows no dialog, ends at Done and stores
        // CHECKED_READ_PHONE_STATE as true in the plugin's shared preferences.
        rationale(PHONE, false);
        answer(activity, false);
        assertNull(dialog());
        assertEquals(eState.Done, state());
        assertTrue(RREtcetera.GetSharedPreferences().getBoolean("CHECKED_READ_PHONE_STATE", false));
        // Its dialog, entered by SetState, names the app as the Settings list shows it.
        fragment.SetState(eState.ReadPhoneStateDeniedForever);
        assertTrue(texts(dialog()).contains("go to Settings/Apps/Skateboarding Lite/Permissions. | SETTINGS | CLOSE GAME"));
    }

    @Test
    public void accountsAndLocationAreEnteredBySetState() {
        // With both permissions granted the flow is Done immediately; accounts and location are
        // asked for only when SetState enters them.
        grant(STORAGE, PHONE);
        ready();
        assertEquals(eState.Done, state());
        fragment.SetState(eState.GetAccounts);
        assertEquals(ACCOUNTS, requested(activity));
        rationale(ACCOUNTS, true);
        answer(activity, false);
        AlertDialog d = dialog();
        assertEquals("Contacts permission | It is preferable to enable the Contacts permission to fully experience the game with "
                + "Play Games. | RETRY | I’M SURE", texts(d));
        click(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(eState.Done, state());

        fragment.SetState(eState.AccessLocation);
        assertEquals(LOCATION, requested(activity));
        // A permanent location denial ends at Done without a dialog, whereas the accounts denial
        // with the rationale flag got a retry dialog.
        rationale(LOCATION, false);
        answer(activity, false);
        assertNull(dialog());
        assertEquals(eState.Done, state());
    }
}
