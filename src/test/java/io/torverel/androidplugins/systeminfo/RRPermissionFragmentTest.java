/*
 * Drives RRPermissionFragment under Robolectric. Each test starts MainActivity through
 * Plugins.start, adds a fragment and calls OnUnityReady, then uses the Plugins helpers to press
 * dialog buttons and answer system permission requests. It checks the dialog texts, the permission
 * last requested and the fragment state read by field name. Grants and rationale flags are set on
 * Robolectric shadows, and the rationale flag decides whether a denial leads to a retry dialog or
 * a denied-for-good path. The default locale is changed by some tests and restored after each one.
 */
package io.torverel.androidplugins.systeminfo;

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

import com.quavera.Plugins;
import com.quavera.skateparty2lite.MainActivity;

import io.torverel.androidplugins.systeminfo.RRPermissionFragment.eState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** The v2 permission flow: intro dialogs with OK, then the v1 rules, with requirements that can be disabled. */
@RunWith(RobolectricTestRunner.class)
public class RRPermissionFragmentTest {
    /**
     * Permission names as requested() reports them; the first two are the steps OnUnityReady walks
     * through.
     */
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static final String PHONE = "android.permission.READ_PHONE_STATE";
    static final String ACCOUNTS = "android.permission.GET_ACCOUNTS";
    static final String LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * English body of the storage intro, compared through intro() in the first test.
     */
    static final String STORAGE_TEXT = "Storage Permission is required to finish installing the game. Skateboarding will not be "
            + "able to launch if this permission is denied.";

    /**
     * JUnit builds a new instance for each test, so this holds the default locale from before that
     * test changes it.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // The controller is kept so the Settings test can pause and resume the activity.
        controller = Plugins.start();
        activity = controller.get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Each call adds another fragment, so disabledRequirementsAreSkipped runs three fragments on
     * the same activity.
     */
    private RRPermissionFragment added() {
        return Plugins.add(activity, new RRPermissionFragment());
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /**
     * With true, a following denial gives the RETRY dialog; with false, the denied-for-good branch
     * is taken.
     */
    private void rationale(String permission, boolean show) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    /**
     * Reads m_state by name through Plugins.get, given only the class and no fragment instance.
     */
    private static eState state() {
        return (eState) Plugins.get(RRPermissionFragment.class, "m_state");
    }

    /** Presses OK on the intro dialog on screen, after checking its texts. */
    private void intro(String expected) {
        AlertDialog d = dialog();
        assertEquals(expected, texts(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        // Null here shows that OK dismissed the intro rather than leaving it on screen.
        assertNull(dialog());
    }

    @Test
    public void introducesAndAsksStorageThenPhoneStateThenDone() {
        RRPermissionFragment fragment = added();
        assertNull(dialog());
        fragment.OnUnityReady();
        // Nothing is asked of the system until the intro's OK is pressed.
        assertNull(requested(activity));
        intro("Storage permission | " + STORAGE_TEXT + " | OK | ");
        assertEquals(STORAGE, requested(activity));
        answer(activity, true);
        intro("Call permission | Phone permissions are required for security reasons. Certain game features will not work "
                + "properly if this permission is denied. | OK | ");
        assertEquals(PHONE, requested(activity));
        answer(activity, true);
        // After both grants the flow ends, with no further request or dialog.
        assertEquals(eState.Done, state());
        assertNull(requested(activity));
        assertNull(dialog());
    }

    @Test
    public void disabledRequirementsAreSkipped() {
        RRPermissionFragment both = added();
        both.DisableExternalStorageRequirement();
        both.DisablePhoneStateRequirement();
        both.OnUnityReady();
        // With both requirements off, the flow goes straight to Done without showing any dialog.
        assertEquals(eState.Done, state());
        assertNull(dialog());

        RRPermissionFragment noStorage = added();
        noStorage.DisableExternalStorageRequirement();
        noStorage.OnUnityReady();
        // With storage off, the flow starts at the phone intro, and OK is pressed so that dialog
        // does not stay open for the next fragment.
        assertEquals(eState.ReadPhoneStateIntro, state());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        RRPermissionFragment noPhone = added();
        noPhone.DisablePhoneStateRequirement();
        // Storage is granted in advance, so with phone off this fragment has nothing left to ask.
        grant(STORAGE);
        noPhone.OnUnityReady();
        assertEquals(eState.Done, state());
    }

    @Test
    public void storageDeniedShowsRetryDialogInDeviceLanguage() {
        // German texts below are chosen from the default locale at the time the dialog is built.
        Locale.setDefault(Locale.GERMAN);
        added().OnUnityReady();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // A denial with rationale allowed takes the retry branch.
        rationale(STORAGE, true);
        answer(activity, false);
        AlertDialog d = dialog();
        assertEquals("Speicherberechtigung | Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung "
                + "benötigt. Skateboarding kann nicht gestartet werden, wenn diese Erlaubnis verweigert wird. | ERNEUT VERSUCHEN | "
                + "SPIEL SCHLIESSEN", texts(d));
        // The negative button (close game) sets the Quit state, which calls System.exit: never pressed.
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertNull(dialog());
        assertEquals("Retry asks the system again", STORAGE, requested(activity));
    }

    @Test
    public void storageDeniedForGoodLeadsToSettingsAndRestartsOnReturn() {
        Locale.setDefault(Locale.FRENCH);
        added().OnUnityReady();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // A denial with no rationale is treated as denied for good, which gives the dialog that
        // offers Settings.
        rationale(STORAGE, false);
        answer(activity, false);
        AlertDialog d = dialog();
        assertEquals("Accès au stockage | L'accès au stockage est nécessaire pour terminer l'installation du jeu. Skateboarding ne "
                + "pourra pas être lancé si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/"
                + "Skateboarding Lite/Autorisations. | PARAMÈTRES | FERMER LE JEU", texts(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets the app's own package details page.
        assertEquals("package:com.quavera.skateparty2lite", settings.getDataString());
        grant(STORAGE);
        // Pausing and resuming stands in for the return from Settings; because storage is now
        // granted, the flow moves on to the phone step.
        controller.pause().resume();
        assertEquals(eState.ReadPhoneStateIntro, state());
    }

    @Test
    public void phoneStateSkippedWithImSureIsStoredForLaterLaunches() {
        // Dutch has no texts of its own here; the button texts checked below come out in English.
        Locale.setDefault(new Locale("nl"));
        grant(STORAGE);
        added().OnUnityReady();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        rationale(PHONE, true);
        answer(activity, false);
        AlertDialog d = dialog();
        assertTrue(texts(d).endsWith(" | RETRY | I’M SURE"));
        // The negative button (I’M SURE) gives up on the phone permission and ends the flow.
        click(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(eState.Done, state());

        // A fresh activity and fragment show that the choice persisted: no dialog and no request
        // on the second launch.
        activity = Plugins.start().get();
        added().OnUnityReady();
        assertNull(dialog());
        assertNull(requested(activity));
        assertEquals(eState.Done, state());
    }

    @Test
    public void phoneStateDeniedForGoodIsStoredAndEndsTheFlow() {
        grant(STORAGE);
        RRPermissionFragment fragment = added();
        fragment.OnUnityReady();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        rationale(PHONE, false);
        answer(activity, false);
        // A phone denial with no rationale ends silently, with no dialog.
        assertNull(dialog());
        assertEquals(eState.Done, state());
        // This stored flag is what lets later launches skip the phone step.
        assertTrue(RREtcetera.GetSharedPreferences().getBoolean("CHECKED_READ_PHONE_STATE", false));
        // Its dialog, entered by SetState, names the app as the Settings list shows it.
        fragment.SetState(eState.ReadPhoneStateDeniedForever);
        assertTrue(texts(dialog()).contains("go to Settings/Apps/Skateboarding Lite/Permissions. | SETTINGS | CLOSE GAME"));
    }

    @Test
    public void locationIntroIsShownOnlyOnce() {
        grant(STORAGE, PHONE);
        RRPermissionFragment fragment = added();
        fragment.OnUnityReady();
        // The location step is entered directly through SetState.
        fragment.SetState(eState.AccessLocation);
        intro("Location permission | It is preferable to enable the Location permission to increase the chances of finding "
                + "rewarded video ads. | OK | ");
        assertEquals(LOCATION, requested(activity));
        rationale(LOCATION, true);
        answer(activity, false);
        AlertDialog d = dialog();
        assertTrue(texts(d).endsWith(" | RETRY | I’M SURE"));
        click(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(eState.Done, state());

        activity = Plugins.start().get();
        fragment = added();
        fragment.OnUnityReady();
        // On the second launch the intro shown before is skipped, and the request goes out at
        // once.
        fragment.SetState(eState.AccessLocation);
        assertNull(dialog());
        assertEquals(LOCATION, requested(activity));
    }

    @Test
    public void accountsAreIntroducedThenAsked() {
        grant(STORAGE, PHONE);
        RRPermissionFragment fragment = added();
        fragment.OnUnityReady();
        fragment.SetState(eState.GetAccounts);
        intro("Contacts permission | It is preferable to enable the Contacts permission to fully experience the game with "
                + "Play Games. | OK | ");
        assertEquals(ACCOUNTS, requested(activity));
        // Denied for good with no rationale, so the accounts step ends without any dialog.
        rationale(ACCOUNTS, false);
        answer(activity, false);
        assertNull(dialog());
        assertEquals(eState.Done, state());
    }
}
