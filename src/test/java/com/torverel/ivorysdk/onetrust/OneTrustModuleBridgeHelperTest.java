/*
 * Exercises the consent bridge under Robolectric the way the native core drives it: it loads the
 * module config from a test resource, initializes, and then waits until the stubbed NativeCore
 * records either an initialized or a failed callback. Private bridge methods and fields are
 * reached by reflection. setUp resets NativeCore and launches the activity, so each test counts
 * core calls from that point, and listeners on the three consent system events collect "name data"
 * strings into _events. Tests then compare core callbacks, analytics events forwarded as LogEvent
 * calls, persisted values and the dialogs shown.
 */
package com.torverel.ivorysdk.onetrust;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.quavera.skateparty2lite.MainActivity;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.core.PrivacyCenterFragment;
import com.torverel.ivorysdk.core.R;
import com.torverel.ivorysdk.firebase.FirebaseModuleBridgeHelper;
import com.torverel.ivorysdk.stub.NativeCore;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The consent module as the native core drives it, from the launcher activity on. */
@RunWith(RobolectricTestRunner.class)
public class OneTrustModuleBridgeHelperTest {
    /**
     * Names under which NativeCore records the bridge's calls to the core; Start treats a new call
     * under either of the first two as the initialize verdict.
     */
    private static final String INITIALIZED = "OneTrustModuleBridgeHelper.OnInitializedNative";
    private static final String FAILED = "OneTrustModuleBridgeHelper.OnInitializeFailedNative";
    private static final String CONSENT_CHANGED = "OneTrustModuleBridgeHelper.OnSdkConsentChanged";
    /**
     * Removing any one of these keys makes LoadConfig return false; sync_profile_auth_public_key
     * is optional and is absent from this list.
     */
    private static final String[] REQUIRED_KEYS = {"storage_location", "prod_domain_identifier", "dev_domain_identifier",
            "offline_domain_data_path", "offline_iab_vendors_path", "offline_google_vendors_path", "language_code", "debug_locations"};

    private MainActivity _activity;
    /**
     * One entry per consent system event raised, built by the listeners registered in setUp.
     */
    private final List<String> _events = new ArrayList<>();

    @Before
    public void setUp() {
        // Reset runs before the activity is built, so the call counts asserted below cover only
        // this test.
        NativeCore.Reset();
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String event : new String[] {Ivory_Java.SystemEvents.CONSENTS_Initialized, Ivory_Java.SystemEvents.CONSENTS_InitializeFailed,
                Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged}) {
            Ivory_Java.Instance.Events.SystemAddRemovableListener(event, (name, data) -> {
                // The data is the event's payload as text, so asserts can compare strings such as
                // the Initialized event name followed by " {}".
                _events.add(name + " " + data);
                return false;
            });
        }
    }

    static JSONObject Config() throws Exception {
        // The "\\A" delimiter makes the Scanner return the whole stream as one token. Each call
        // parses a new object, so a test may remove or change keys without affecting later calls.
        try (InputStream in = OneTrustModuleBridgeHelperTest.class.getResourceAsStream("/consent_module_config.json")) {
            return new JSONObject(new Scanner(in).useDelimiter("\\A").next());
        }
    }

    /**
     * Matches on name and parameter count only, never on types, so it relies on no two same-named
     * methods sharing an arity; int arguments arrive boxed and invoke unboxes them.
     */
    static Object Call(Object bridge, String method, Object... args) throws Exception {
        for (Method m : OneTrustModuleBridgeHelper.class.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        // A renamed or removed method fails the test here rather than silently doing nothing.
        throw new NoSuchMethodException(method);
    }

    static Object Get(Object bridge, String field) throws Exception {
        // getDeclaredField finds only fields declared on the bridge class itself, not inherited
        // ones.
        Field f = OneTrustModuleBridgeHelper.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(bridge);
    }

    static void Idle() {
        // Runs the tasks already queued on the main looper, such as work posted by a dialog button
        // click, so that asserts see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LoadConfig and Initialize as the core calls them; waits for the bridge's verdict. */
    static OneTrustModuleBridgeHelper Start(JSONObject config) throws Exception {
        // Baseline count, so a second Start in the same test waits for its own verdict: in
        // legacyConsentIsTransferredOnce the second start ends when INITIALIZED reaches 2.
        int verdicts = NativeCore.CallsOf(INITIALIZED).size() + NativeCore.CallsOf(FAILED).size();
        OneTrustModuleBridgeHelper bridge = new OneTrustModuleBridgeHelper();
        assertEquals(true, Call(bridge, "LoadConfig", config.toString()));
        assertEquals(true, Call(bridge, "Initialize"));
        // Each pass sleeps 5 ms and then drains the main looper, so a verdict posted there or sent
        // from another thread is seen; after 10000 ms with no new verdict the assert fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (NativeCore.CallsOf(INITIALIZED).size() + NativeCore.CallsOf(FAILED).size() == verdicts) {
            assertTrue("no initialize verdict", System.currentTimeMillis() < end);
            Thread.sleep(5);
            Idle();
        }
        return bridge;
    }

    static int Status(Object bridge, Ivory_Java.ConsentCategory category) throws Exception {
        // The category goes in as its ordinal, and the result is a ConsentStatus ordinal.
        return (Integer) Call(bridge, "GetUserConsentStatus", category.ordinal());
    }

    /** "event data" of each analytics event that reached the core. */
    static List<String> Analytics() {
        List<String> events = new ArrayList<>();
        // For LogEvent calls, args[0] is the event name and args[1] is its JSON data.
        for (NativeCore.Received received : NativeCore.CallsOf("AnalyticsModule.LogEvent")) {
            events.add(received.args[0] + " " + received.args[1]);
        }
        return events;
    }

    static void Click(AlertDialog dialog, int button) {
        // Idling after the click lets the button's listeners run before the caller asserts.
        dialog.getButton(button).performClick();
        Idle();
    }

    @Test
    public void loadConfigReadsTheModuleConfig() throws Exception {
        OneTrustModuleBridgeHelper bridge = new OneTrustModuleBridgeHelper();
        assertEquals(true, Call(bridge, "LoadConfig", Config().toString()));
        // Both values come straight from the test resource.
        assertEquals("consent/domain_data.json", Get(bridge, "_offlineDomainDataPath"));
        assertEquals("sample-profile-sync-secret", Get(bridge, "_syncProfileAuthPublicKey"));
    }

    @Test
    public void loadConfigFailsOnAMissingRequiredKeyOnly() throws Exception {
        for (String key : REQUIRED_KEYS) {
            JSONObject config = Config();
            config.remove(key);
            // The key doubles as the assert message, so a failure names the key whose removal was
            // not rejected.
            assertEquals(key, false, Call(new OneTrustModuleBridgeHelper(), "LoadConfig", config.toString()));
        }
        JSONObject config = Config();
        config.remove("sync_profile_auth_public_key");
        OneTrustModuleBridgeHelper bridge = new OneTrustModuleBridgeHelper();
        // Without the optional key, loading still succeeds and the field stays null.
        assertEquals(true, Call(bridge, "LoadConfig", config.toString()));
        assertNull(Get(bridge, "_syncProfileAuthPublicKey"));
    }

    @Test
    public void initializeStartsFromTheOfflineDataAndTellsTheCore() throws Exception {
        OneTrustModuleBridgeHelper bridge = Start(Config());
        assertEquals(1, NativeCore.CallsOf(INITIALIZED).size());
        // Exactly one system event is raised, and its data is empty JSON.
        assertEquals(Arrays.asList(Ivory_Java.SystemEvents.CONSENTS_Initialized + " {}"), _events);
        assertEquals(Ivory_Java.ConsentUIType.GDPR.ordinal(), Call(bridge, "GetConsentUIType"));
        // The UI type is also persisted, and an unstarted bridge reports the persisted value, as
        // consentStatusPerCategoryFollowsThePreferenceCenter shows with CPRA.
        assertEquals(Ivory_Java.ConsentUIType.GDPR.ordinal(), PlatformHelper.Instance.GetPersistentData("last_consent_ui_type", -1));
        JSONObject response = new JSONObject(bridge._initResponse);
        // The prod identifier is used because the dev debug flag is not set in this test.
        assertEquals("skateparty2lite-prod", response.getString("domainIdentifier"));
        assertEquals("en", response.getString("languageCode"));
    }

    @Test
    public void startParamsComeFromTheLocationOverrideElseProfileSync() throws Exception {
        // No user id: neither.
        assertNull(Get(Start(Config()), "_sdkParams"));

        // A user id and a key: profile sync with an HS256 token whose subject is the user id.
        NativeCore.SetUserId("user-42");
        // With a user id and the configured key, the params carry profile sync and no country
        // code.
        OTSdkParams params = (OTSdkParams) Get(Start(Config()), "_sdkParams");
        assertNull(params.getOTCountryCode());
        assertEquals("user-42", params.getProfileSyncParams().getIdentifier());
        assertEquals("true", params.getProfileSyncParams().getSyncProfile());
        String token = params.getProfileSyncParams().getSyncProfileAuth();
        // verify throws unless the token was signed with HMAC256 using the configured key as the
        // shared secret, so the assert checks the signature as well as the subject.
        assertEquals("user-42", JWT.require(Algorithm.HMAC256("sample-profile-sync-secret")).build().verify(token).getSubject());

        // No key: no profile sync.
        JSONObject noKey = Config();
        noKey.remove("sync_profile_auth_public_key");
        // Without the key, no params are built at all.
        assertNull(Get(Start(noKey), "_sdkParams"));

        // The persisted debug location wins over profile sync; the dev flag picks the dev domain.
        PlatformHelper.Instance.SetPersistentData("debug_ot_country_code", "US");
        PlatformHelper.Instance.SetPersistentData("debug_ot_region_code", "CA");
        Ivory_Java.Instance.UserProfile.SetDebugFlagActive("user_consent_dev_environment", true);
        OneTrustModuleBridgeHelper bridge = Start(Config());
        params = (OTSdkParams) Get(bridge, "_sdkParams");
        assertEquals("US", params.getOTCountryCode());
        assertEquals("CA", params.getOTRegionCode());
        // Once the location override applies, the params carry no profile sync.
        assertNull(params.getProfileSyncParams());
        JSONObject response = new JSONObject(bridge._initResponse);
        assertEquals("skateparty2lite-dev", response.getString("domainIdentifier"));
        // The init response reports the overriding country.
        assertEquals("US", response.getString("countryCode"));
    }

    @Test
    public void aMissingAssetFileNotesAnErrorAndTheStartFails() throws Exception {
        JSONObject config = Config();
        // Points one offline asset path at a file that does not exist in the assets.
        config.put("offline_google_vendors_path", "consent/absent.json");
        OneTrustModuleBridgeHelper bridge = Start(config);
        // Start still returns because a FAILED call counts as a verdict; the error text is sent to
        // the core's debug module first.
        assertEquals("OneTrust : Error setting offline data", NativeCore.CallsOf("DebugModule.AddError").get(0).args[0]);
        assertTrue(NativeCore.CallsOf(INITIALIZED).isEmpty());
        String error = (String) NativeCore.CallsOf(FAILED).get(0).args[0];
        // The failure text ends with a 404 response code. The same string is kept in _initResponse
        // and is wrapped as {"error": ...} in the failed system event.
        assertTrue(error, error.endsWith("\nresponseCode:404"));
        assertEquals(error, bridge._initResponse);
        assertEquals(Arrays.asList(Ivory_Java.SystemEvents.CONSENTS_InitializeFailed + " " + new JSONObject().put("error", error)), _events);
        // After a failed start, the UI type reads ValueUnavailable.
        assertEquals(Ivory_Java.ConsentUIType.ValueUnavailable.ordinal(), Call(bridge, "GetConsentUIType"));
    }

    @Test
    public void legacyConsentIsTransferredOnce() throws Exception {
        // The legacy GDPR flag is set before start so that the transfer runs.
        PlatformHelper.Instance.SetPersistentData("ivory_gdpr_consent", true);
        OneTrustModuleBridgeHelper bridge = Start(Config());
        for (Ivory_Java.ConsentCategory category : Ivory_Java.ConsentCategory.values()) {
            assertEquals(category.name(), Ivory_Java.ConsentStatus.ConsentGiven.ordinal(), Status(bridge, category));
        }
        // This marker is persisted after the transfer so that later starts skip it.
        assertTrue(PlatformHelper.Instance.GetPersistentData("ivory_ot_check_consent_transfer", false));

        // Rejecting all through the SDK and starting again: the marker stops the legacy true from
        // being re-applied, so Targeting reads not given.
        bridge._sdk.saveConsent("Banner - Reject All");
        bridge = Start(Config());
        assertEquals(2, NativeCore.CallsOf(INITIALIZED).size());
        assertEquals(Ivory_Java.ConsentStatus.ConsentNotGiven.ordinal(), Status(bridge, Ivory_Java.ConsentCategory.Targeting));
    }

    @Test
    public void tryShowConsentUIShowsTheBannerUntilTheUserChose() throws Exception {
        OneTrustModuleBridgeHelper bridge = Start(Config());
        // TryShowConsentUI shows the banner while no choice has been saved and tells the core it
        // was shown.
        assertEquals(true, Call(bridge, "TryShowConsentUI"));
        assertEquals(1, NativeCore.CallsOf("OneTrustModuleBridgeHelper.OnConsentUIShown").size());
        // The positive button of the banner dialog accepts all.
        Click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        // Order of the forwarded analytics: shown with responseCode 1, then the accept, then
        // hidden.
        assertEquals(Arrays.asList("consents_ui_shown {\"responseCode\":1}", "consents_ui_accept_all {}", "consents_ui_hidden {}"), Analytics());
        assertEquals(1, NativeCore.CallsOf(CONSENT_CHANGED).size());
        assertEquals(1, NativeCore.CallsOf("OneTrustModuleBridgeHelper.OnConsentUIHidden").size());
        assertTrue(_events.contains(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged + " {}"));
        assertEquals(Ivory_Java.ConsentStatus.ConsentGiven.ordinal(), Status(bridge, Ivory_Java.ConsentCategory.Targeting));

        // Once a choice is saved, TryShowConsentUI declines, while ShowConsentUI shows the banner
        // regardless.
        assertEquals(false, Call(bridge, "TryShowConsentUI"));
        assertEquals(true, Call(bridge, "ShowConsentUI"));
        assertEquals(2, NativeCore.CallsOf("OneTrustModuleBridgeHelper.OnConsentUIShown").size());
    }

    @Test
    public void consentStatusPerCategoryFollowsThePreferenceCenter() throws Exception {
        OneTrustModuleBridgeHelper bridge = new OneTrustModuleBridgeHelper();
        // Before any start, status is ValueUnavailable.
        assertEquals(Ivory_Java.ConsentStatus.ValueUnavailable.ordinal(), Status(bridge, Ivory_Java.ConsentCategory.Performance));
        PlatformHelper.Instance.SetPersistentData("last_consent_ui_type", Ivory_Java.ConsentUIType.CPRA.ordinal());
        assertEquals(Ivory_Java.ConsentUIType.CPRA.ordinal(), Call(bridge, "GetConsentUIType"));

        bridge = Start(Config());
        // After start but before any choice, status is NotSet.
        assertEquals(Ivory_Java.ConsentStatus.NotSet.ordinal(), Status(bridge, Ivory_Java.ConsentCategory.Performance));
        assertEquals(true, Call(bridge, "ShowDetailedConsentUI"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Toggles list position 1, which the analytics below report as purpose C0002, and then
        // confirms with the neutral button.
        dialog.getListView().performItemClick(null, 1, 1); // Performance
        Click(dialog, AlertDialog.BUTTON_NEUTRAL);

        assertEquals(Arrays.asList("consents_detailed_ui_shown {\"responseCode\":1}",
                "consents_sdk_consent_changed {\"purposeId\":\"C0002\",\"consentStatus\":1}",
                "consents_detailed_ui_confirm_choices {}", "consents_detailed_ui_hidden {}"), Analytics());
        // Only index 1 ends as given (0); every other category reads not given (1) once the
        // choices are confirmed.
        int[] expected = {1, 0, 1, 1, 1}; // ConsentStatus ordinals: given 0, not given 1
        for (Ivory_Java.ConsentCategory category : Ivory_Java.ConsentCategory.values()) {
            assertEquals(category.name(), expected[category.ordinal()], Status(bridge, category));
        }
        // Confirming choices sends the core a single consent change.
        assertEquals(1, NativeCore.CallsOf(CONSENT_CHANGED).size());
    }

    @Test
    public void theCoreAnswersItsConsentCallsFromTheInitializedModule() throws Exception {
        OneTrustModuleBridgeHelper bridge = Start(Config());
        // After start, the core's consent layer reports ready.
        assertTrue(Ivory_Java.Instance.Consents.IsReady());
        // Initializing the Firebase bridge through its private method lets the asserts below check
        // that consent changes reach FirebaseAnalytics.
        Method analyticsInitialize = FirebaseModuleBridgeHelper.class.getDeclaredMethod("Analytics_Initialize");
        analyticsInitialize.setAccessible(true);
        analyticsInitialize.invoke(new FirebaseModuleBridgeHelper());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(_activity.getApplication());
        assertTrue(NativeCore.CallsOf("DebugModule.AddError").isEmpty());

        assertEquals(true, Call(bridge, "TryShowConsentUI"));
        Click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Ivory_Java.ConsentStatus.ConsentGiven, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting));
        // After accept all, ad storage is granted and collection is enabled.
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, analytics.consent.get(FirebaseAnalytics.ConsentType.AD_STORAGE));
        assertTrue(analytics.collectionEnabled);

        assertEquals(true, Call(bridge, "ShowConsentUI"));
        // The banner is reopened with ShowConsentUI, and its negative button rejects all.
        Click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Ivory_Java.ConsentStatus.ConsentNotGiven, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance));
        assertEquals("false", analytics.userProperties.get("allow_personalized_ads"));
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, analytics.consent.get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE));
        // After reject all, personalized ads are off, analytics storage is denied and collection
        // is disabled.
        assertFalse(analytics.collectionEnabled);

        // GDPR, from the module: the third button is Privacy Preferences, and opens its preference center.
        PrivacyCenterFragment.show(_activity);
        Idle();
        PrivacyCenterFragment fragment = (PrivacyCenterFragment) _activity.getSupportFragmentManager().findFragmentByTag("IvoryPrivacyCenterFragment");
        ((LinearLayout) fragment.getView().findViewById(R.id.layoutButtons)).getChildAt(2).performClick();
        Idle();
        // Opening from the privacy center reports responseCode 2, while ShowDetailedConsentUI
        // reports 1.
        assertEquals("consents_detailed_ui_shown {\"responseCode\":2}", Analytics().get(Analytics().size() - 1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void eachSdkEventReachesTheCoresAnalytics() throws Exception {
        // The SDK callbacks are invoked directly on an unstarted bridge; each one is forwarded to
        // the core as an analytics event.
        OneTrustModuleBridgeHelper bridge = new OneTrustModuleBridgeHelper();
        bridge.onShowBanner(new com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason(2));
        bridge.onHideBanner();
        bridge.onBannerClickedAcceptAll();
        bridge.onBannerClickedRejectAll();
        bridge.onShowPreferenceCenter(new com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason(1));
        bridge.onHidePreferenceCenter();
        bridge.onPreferenceCenterAcceptAll();
        bridge.onPreferenceCenterRejectAll();
        bridge.onPreferenceCenterConfirmChoices();
        bridge.onVendorListVendorConsentChanged("iab", "755", 1);
        // The two-argument vendor overload uses the key vendorID, while the three-argument one
        // uses vendorListMode and vendorId.
        bridge.onVendorListVendorConsentChanged("42", 0);
        bridge.onSdkListSdkConsentChanged("sdk-7", 1);
        // Purpose changes share the sdk_consent_changed event name but carry purposeId.
        bridge.onPreferenceCenterPurposeConsentChanged("C0004", 0);
        assertEquals(Arrays.asList("consents_ui_shown {\"responseCode\":2}", "consents_ui_hidden {}", "consents_ui_accept_all {}",
                "consents_ui_reject_all {}", "consents_detailed_ui_shown {\"responseCode\":1}", "consents_detailed_ui_hidden {}",
                "consents_detailed_ui_accept_all {}", "consents_detailed_ui_reject_all {}", "consents_detailed_ui_confirm_choices {}",
                "consents_vendor_consent_changed {\"vendorListMode\":\"iab\",\"vendorId\":\"755\",\"consentStatus\":1}",
                "consents_vendor_consent_changed {\"vendorID\":\"42\",\"consentStatus\":0}",
                "consents_sdk_consent_changed {\"sdkId\":\"sdk-7\",\"consentStatus\":1}",
                "consents_sdk_consent_changed {\"purposeId\":\"C0004\",\"consentStatus\":0}"), Analytics());
        // Only six of the thirteen calls above notify the core of a consent change.
        assertEquals(6, NativeCore.CallsOf(CONSENT_CHANGED).size());
        // Hiding the banner or the preference center does not tell the core the UI is hidden; only
        // allSDKViewsDismissed does.
        assertTrue(NativeCore.CallsOf("OneTrustModuleBridgeHelper.OnConsentUIHidden").isEmpty());
        bridge.allSDKViewsDismissed("");
        assertEquals(1, NativeCore.CallsOf("OneTrustModuleBridgeHelper.OnConsentUIHidden").size());
    }

    @Test
    public void debugPanelSimulatesLocationsAndShowsTheConsentState() throws Exception {
        OneTrustModuleBridgeHelper bridge = new OneTrustModuleBridgeHelper();
        Call(bridge, "LoadConfig", Config().toString());
        // Queued labels stand for debug panel controls pressed during the next RenderDebug: here,
        // geo simulation set to California.
        NativeCore.QueueClick("Geo Simulation");
        NativeCore.QueueClick("California (CPRA)");
        Call(bridge, "RenderDebug");
        assertEquals("US", PlatformHelper.Instance.GetPersistentData("debug_ot_country_code", ""));
        assertEquals("CA", PlatformHelper.Instance.GetPersistentData("debug_ot_region_code", ""));
        // Picking a simulated location asks for a restart, since the codes are read only at start.
        assertEquals("Please restart app.", NativeCore.CallsOf("DebugModule.AddWarning").get(0).args[0]);
        NativeCore.QueueClick("Clear");
        Call(bridge, "RenderDebug");
        // The default "x" is not returned, so Clear stores an empty string rather than removing
        // the key.
        assertEquals("", PlatformHelper.Instance.GetPersistentData("debug_ot_country_code", "x"));

        bridge = Start(Config());
        // Stored so that the debug panel's TC string entry has a value to show.
        PlatformHelper.Instance.SetPersistentData("IABTCF_TCString", "CP-sample");
        for (String label : new String[] {"Init Response", "Copy", "IABTCF_TCString", "Consent UI Info", "Show Consent UI"}) {
            NativeCore.QueueClick(label);
        }
        // Clears the recorded calls so that only this render's text and analytics calls are
        // inspected.
        NativeCore.calls.clear();
        Call(bridge, "RenderDebug");
        ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the init response on the clipboard.
        assertEquals(bridge._initResponse, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        List<Object> texts = new ArrayList<>();
        for (NativeCore.Received received : NativeCore.calls) {
            // Keeps the first argument of each text or JSON render call the debug panel made.
            if (received.name.startsWith("DebugModule.ImGuiText") || received.name.equals("DebugModule.ImGuiRenderJSON")) {
                texts.add(received.args[0]);
            }
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("last_consent_ui_type:GDPR", bridge._initResponse, "CP-sample",
                "Is Consent UI Shown:false", "Should Show Consent UI:true", "Show Consent UI Reason:No consent choice saved yet")));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Show Consent UI opened the banner, and since the clear its shown event is the only
        // analytics sent.
        assertEquals(Arrays.asList("consents_ui_shown {\"responseCode\":1}"), Analytics());
    }
}
