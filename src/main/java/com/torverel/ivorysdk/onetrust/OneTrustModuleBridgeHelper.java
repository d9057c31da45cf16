/*
 * Connects native code to the OneTrust headless consent SDK: it loads a JSON config, starts the
 * SDK, answers consent queries and forwards SDK events. LoadConfig must succeed before Initialize,
 * because Initialize reads the paths, domain identifiers, language and optional sync key that
 * LoadConfig stores in fields. Initialize chooses start parameters, loads the offline asset data
 * on a background thread, then registers this object as the SDK listener and starts the SDK on the
 * UI thread. The outcome reaches native code through OnInitializedNative or
 * OnInitializeFailedNative. The query methods convert between Ivory enum ordinals and SDK values.
 * RenderDebug draws a debug panel whose location overrides are persisted and read again on the
 * next Initialize.
 */
package com.torverel.ivorysdk.onetrust;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTCreationException;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.onetrust.otpublishers.headless.Public.DataModel.OTProfileSyncParams;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialize registers the same instance with the SDK as its event listener, so the overridden
 * callbacks below run on this object and share its fields; the native methods are resolved through
 * JNI.
 */
public final class OneTrustModuleBridgeHelper extends OTEventListener {
    /**
     * Called only after startSDK succeeds, either directly or after a main-looper post when legacy
     * consent is transferred.
     */
    final native void OnInitializedNative();

    /**
     * Receives the SDK failure message joined to its response code, the same text stored in
     * _initResponse.
     */
    final native void OnInitializeFailedNative(String error);

    /**
     * Called by ShowConsentUI, ShowDetailedConsentUI and TryShowConsentUI right after they ask the
     * SDK to show UI, not from an SDK callback.
     */
    private native void OnConsentUIShown();

    /**
     * Called only from allSDKViewsDismissed, so one notice covers the banner and the preference
     * center closing.
     */
    private native void OnConsentUIHidden();

    /**
     * Called after banner or preference-center accept, reject or confirm, and after SDK-list
     * consent changes; vendor-list and purpose changes are only logged.
     */
    private native void OnSdkConsentChanged();

    /**
     * GetUserConsentStatus uses these values as group ids for getConsentStatusForGroupId; a
     * category missing from this map yields ValueUnavailable.
     */
    private static final Map<Ivory_Java.ConsentCategory, String> _IvoryToOneTrustConsentCategoryMap = new HashMap<Ivory_Java.ConsentCategory, String>();

    static {
        _IvoryToOneTrustConsentCategoryMap.put(Ivory_Java.ConsentCategory.StrictlyNecessary, "C0001");
        _IvoryToOneTrustConsentCategoryMap.put(Ivory_Java.ConsentCategory.Performance, "C0002");
        _IvoryToOneTrustConsentCategoryMap.put(Ivory_Java.ConsentCategory.Functional, "C0003");
        _IvoryToOneTrustConsentCategoryMap.put(Ivory_Java.ConsentCategory.Targeting, "C0004");
        _IvoryToOneTrustConsentCategoryMap.put(Ivory_Java.ConsentCategory.SocialMedia, "C0005");
    }

    /**
     * Keys are the ruleDetails name read from the SDK domain info; a name that is not a key leaves
     * _consentUIType unchanged and nothing is persisted.
     */
    final static Map<String, Ivory_Java.ConsentUIType> _OneTrustToIvoryConsentUITypeMap;

    static {
        _OneTrustToIvoryConsentUITypeMap = new HashMap<String, Ivory_Java.ConsentUIType>();
        _OneTrustToIvoryConsentUITypeMap.put("Global", Ivory_Java.ConsentUIType.Global);
        _OneTrustToIvoryConsentUITypeMap.put("GDPR", Ivory_Java.ConsentUIType.GDPR);
        _OneTrustToIvoryConsentUITypeMap.put("CPRA", Ivory_Java.ConsentUIType.CPRA);
        _OneTrustToIvoryConsentUITypeMap.put("ValueUnavailable", Ivory_Java.ConsentUIType.ValueUnavailable);
    }

    /**
     * Stays null until Initialize. RenderDebug and GetUserConsentStatus check for null, but the
     * Show methods dereference it, so they require Initialize first.
     */
    OTPublishersHeadlessSDK _sdk = null;
    /**
     * Set only by a debug location override or by a profile-sync token that was built; otherwise
     * null goes to startSDK.
     */
    private OTSdkParams _sdkParams = null;
    private String  _storageLocation;
    private String  _prodDomainIdentifier;
    private String  _devDomainIdentifier;
    private String  _offlineDomainDataPath;
    private String  _offlineIABVendorsPath;
    private String  _offlineGoogleVendorsPath;
    /**
     * Optional in the config; while null, Initialize skips profile sync.
     */
    private String  _syncProfileAuthPublicKey;
    private String  _languageCode;
    /**
     * Array of objects with name, country_code and region_code, listed as buttons by RenderDebug.
     */
    private JSONArray _debugLocations = null;
    /**
     * Holds the response data on success, or the message plus response code on failure; the debug
     * panel shows and copies it.
     */
    String _initResponse = "";
    /**
     * Remains ValueUnavailable until startSDK succeeds and the domain info has a known rule name;
     * GetConsentUIType then falls back to the persisted value.
     */
    Ivory_Java.ConsentUIType _consentUIType = Ivory_Java.ConsentUIType.ValueUnavailable;

    //region worker
    private void Disable() {
    }

    /**
     * Every key except sync_profile_auth_public_key is required; a missing key or a wrong type
     * throws JSONException and returns false. Fields assigned before the failing key keep their
     * new values, e.g. a config without language_code still sets the six paths and identifiers
     * read before it.
     */
    private boolean LoadConfig(String jsonConfigData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonConfigData);
            _storageLocation = jsonObject.getString("storage_location");
            _prodDomainIdentifier = jsonObject.getString("prod_domain_identifier");
            _devDomainIdentifier = jsonObject.getString("dev_domain_identifier");
            _offlineDomainDataPath = jsonObject.getString("offline_domain_data_path");
            _offlineIABVendorsPath = jsonObject.getString("offline_iab_vendors_path");
            _offlineGoogleVendorsPath = jsonObject.getString("offline_google_vendors_path");
            if (jsonObject.has("sync_profile_auth_public_key")) {
                _syncProfileAuthPublicKey = jsonObject.getString("sync_profile_auth_public_key");
            }
            _languageCode = jsonObject.getString("language_code");
            // Must be a JSON array; RenderDebug iterates it without a null check.
            _debugLocations = jsonObject.getJSONArray("debug_locations");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Always returns true at once; the real result arrives later through OnInitializedNative or
     * OnInitializeFailedNative after the offline data and SDK start complete.
     */
    private boolean Initialize() {
        _sdk = new OTPublishersHeadlessSDK(PlatformHelper.Instance.GetApplication());

        // Set log level
        switch (PlatformHelper.Instance.GetLogLevel()) {
            // Maps the platform log level to Android Log priorities and passes -1 for None; a
            // level not listed here leaves SDK logging at its default.
            case Error:
                OTPublishersHeadlessSDK.enableOTSDKLog(Log.ERROR);
                break;
            case Warning:
                OTPublishersHeadlessSDK.enableOTSDKLog(Log.WARN);
                break;
            case All:
                OTPublishersHeadlessSDK.enableOTSDKLog(Log.VERBOSE);
                break;
            case None:
                OTPublishersHeadlessSDK.enableOTSDKLog(-1);
                break;
        }

        // sync profile
        String identifier = Ivory_Java.Instance.UserProfile.GetUserId();

        // NOTE : Override location
        {
            // force check flag overrides
            String countryCode = PlatformHelper.Instance.GetPersistentData("debug_ot_country_code", "");
            // The persisted debug country code takes precedence: when it is set, profile sync is
            // skipped even if a user id and key exist, and the region code may be empty.
            if (!countryCode.isEmpty()) {
                String regionCode = PlatformHelper.Instance.GetPersistentData("debug_ot_region_code", "");
                _sdkParams = OTSdkParams.SdkParamsBuilder
                        .newInstance()
                        // force override location
                        .setOTCountryCode(countryCode)
                        .setOTRegionCode(regionCode)
                        .build();
            } else if (!identifier.isEmpty() && _syncProfileAuthPublicKey != null) {
                // A null token, when JWT creation fails, leaves _sdkParams null, so the SDK starts
                // without profile sync and is not stopped.
                String profileSyncAuth = generateToken(identifier, _syncProfileAuthPublicKey);
                if (profileSyncAuth != null) {
                    OTProfileSyncParams otProfileSyncParams = OTProfileSyncParams.OTProfileSyncParamsBuilder
                            .newInstance()
                            .setSyncProfile("true")
                            .setSyncProfileAuth(profileSyncAuth)
                            .setIdentifier(identifier)
                            .build();

                    _sdkParams = OTSdkParams.SdkParamsBuilder
                            .newInstance()
                            .setProfileSyncParams(otProfileSyncParams)
                            .build();
                }
            }
        }

        // The listener runs on the UI thread. A failed offline load only adds a debug error, and
        // startup continues.
        SetOfflineData(PlatformHelper.Instance.GetApplication(), success -> {
            if (!success) {
                Ivory_Java.Instance.Debug.AddError("OneTrust : Error setting offline data", true);
            }

            // Registered before startSDK so that callbacks raised during start reach this
            // instance.
            _sdk.addEventListener(OneTrustModuleBridgeHelper.this);

            // the dev environment debug flag selects the dev domain identifier
            String domainIdentifier;
            // The user debug flag selects the dev domain; without it the prod identifier is used.
            if (Ivory_Java.Instance.UserProfile.IsDebugFlagActive("user_consent_dev_environment", false)) {
                domainIdentifier = _devDomainIdentifier;
            } else {
                domainIdentifier = _prodDomainIdentifier;
            }

            _sdk.startSDK(_storageLocation, domainIdentifier, _languageCode, _sdkParams, new OTCallback() {
                @Override
                public void onSuccess(OTResponse otResponse) {
                    _initResponse = otResponse.getResponseData();

                    // get current consentUI type
                    {
                        // The default survives if getDomainInfo lacks ruleDetails or name; it maps
                        // to ValueUnavailable and is persisted. A name of "GDPR" instead stores
                        // the GDPR ordinal for later runs.
                        String consentUIType = "ValueUnavailable";

                        try {
                            JSONObject domainObject = _sdk.getDomainInfo();
                            JSONObject ruleDetailsObject = domainObject.getJSONObject("ruleDetails");
                            consentUIType = ruleDetailsObject.getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (_OneTrustToIvoryConsentUITypeMap.containsKey(consentUIType)) {
                            _consentUIType = _OneTrustToIvoryConsentUITypeMap.get(consentUIType);
                            // save value for cached value
                            PlatformHelper.Instance.SetPersistentData("last_consent_ui_type", _consentUIType.ordinal());
                        }
                    }

                    // transfer legacy consent if necessary
                    if (!PlatformHelper.Instance.GetPersistentData("ivory_ot_check_consent_transfer", false) &&
                            PlatformHelper.Instance.Legacy_IsGDPRConsentSet() &&
                            PlatformHelper.Instance.Legacy_HasGDPRConsent()) {
                        // Runs only when the transfer flag is unset and legacy GDPR consent was
                        // both set and granted; it records allow-all for both the banner and the
                        // preference center.
                        _sdk.saveConsent("Banner - Allow All");
                        _sdk.saveConsent("Preference Center - Allow All");

                        // The zero delay defers the flag write and the native notice to the main
                        // looper. The flag is written only on this path, so the check repeats on
                        // each start until a legacy grant is transferred.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            PlatformHelper.Instance.SetPersistentData("ivory_ot_check_consent_transfer", true);
                            OnInitializedNative();
                        }, 0);
                    } else {
                        OnInitializedNative();
                    }
                }

                @Override
                public void onFailure(OTResponse otResponse) {
                    // For example, a message "Timeout" with code 500 gives
                    // "Timeout\nresponseCode:500", which is logged and then passed to native code.
                    _initResponse = otResponse.getResponseMessage() + "\nresponseCode:" + otResponse.getResponseCode();
                    Ivory_Java.Instance.Debug.AddError("OneTrust Error:\n" + _initResponse, true);
                    OnInitializeFailedNative(_initResponse);
                }
            });
        });

        return true;
    }

    /**
     * Signs a JWT that carries only a subject claim, using HMAC-SHA256 with the given string as
     * the secret. Returns null when JWTCreationException is thrown; the caller passes a non-null
     * key only.
     */
    private String generateToken(String subject, String algorithmSecretKey) {
        String token = null;
        try {
            Algorithm algorithm = Algorithm.HMAC256(algorithmSecretKey);
            token = JWT.create()
                    .withSubject(subject)
                    .sign(algorithm);
        } catch (JWTCreationException exception) {
            PlatformHelper.Instance.LogErrorNative("Error creating JWT token: " + exception.getMessage());
        }

        return token;
    }

    private void RenderDebug() {
        // Converts the persisted ordinal back to an enum name; it defaults to the ValueUnavailable
        // ordinal when nothing was cached.
        Ivory_Java.Instance.Debug.ImGuiText("last_consent_ui_type:" + Ivory_Java.ConsentUIType.values()[PlatformHelper.Instance.GetPersistentData("last_consent_ui_type", Ivory_Java.ConsentUIType.ValueUnavailable.ordinal())].toString());

        // location debugging
        if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("Geo Simulation")) {
            // These persisted codes are what Initialize reads as the location override, so a
            // change takes effect only after a restart, hence the warning.
            String debugCountryCode = PlatformHelper.Instance.GetPersistentData("debug_ot_country_code", "");
            String debugRegionCode = PlatformHelper.Instance.GetPersistentData("debug_ot_region_code", "");

            Ivory_Java.Instance.Debug.ImGuiText("Country Code:" + debugCountryCode);
            Ivory_Java.Instance.Debug.ImGuiText("Region Code:" + debugRegionCode);

            // A malformed entry prints its error inline and skips only that entry; the other
            // buttons still render.
            for (int i = 0; i < _debugLocations.length(); ++i) {
                try {
                    JSONObject debugLocation = _debugLocations.getJSONObject(i);
                    if (Ivory_Java.Instance.Debug.ImGuiButton(debugLocation.getString("name"))) {
                        PlatformHelper.Instance.SetPersistentData("debug_ot_country_code", debugLocation.getString("country_code"));
                        PlatformHelper.Instance.SetPersistentData("debug_ot_region_code", debugLocation.getString("region_code"));
                        Ivory_Java.Instance.Debug.AddWarning("Please restart app.", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        Ivory_Java.Instance.Debug.ImGuiText(e.getMessage());
                    }
                }
            }

            if (Ivory_Java.Instance.Debug.ImGuiButton("Clear")) {
                PlatformHelper.Instance.SetPersistentData("debug_ot_country_code", "");
                PlatformHelper.Instance.SetPersistentData("debug_ot_region_code", "");
                Ivory_Java.Instance.Debug.AddWarning("Please restart app.", true);
            }
        }

        // The sections below query the SDK and need the instance created by Initialize.
        if (_sdk == null) {
            // nothing else to debug
            return;
        }

        // sdk response
        if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("Init Response")) {
            if (Ivory_Java.Instance.Debug.ImGuiButton("Copy")) {
                // Posted to the UI thread before the clipboard is touched.
                PlatformHelper.Instance.RunOnUiThread(() -> {
                    PlatformHelper.Instance.CopyToClipboard(_initResponse);
                });
            }
            Ivory_Java.Instance.Debug.ImGuiRenderJSON(_initResponse);
        }

        // consent information
        AppCompatActivity activity = (AppCompatActivity) PlatformHelper.Instance.GetActivity();
        if (activity != null) {
            if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("IABUSPrivacy_String")) {
                // Shows the stored IAB value, or "MISSING" when the key is absent.
                Ivory_Java.Instance.Debug.ImGuiTextWrapped(PlatformHelper.Instance.GetPersistentData("IABUSPrivacy_String", "MISSING"));
            }

            if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("IABTCF_TCString")) {
                Ivory_Java.Instance.Debug.ImGuiTextWrapped(PlatformHelper.Instance.GetPersistentData("IABTCF_TCString", "MISSING"));
            }

            if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("IABTCF_gdprApplies")) {
                // Defaults to 0 when the stored flag is absent.
                Ivory_Java.Instance.Debug.ImGuiTextWrapped(String.valueOf(PlatformHelper.Instance.GetPersistentData("IABTCF_gdprApplies", 0)));
            }

            if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("Consent UI Info")) {
                Ivory_Java.Instance.Debug.ImGuiText("Is Consent UI Shown:" + _sdk.isBannerShown(activity));
                Ivory_Java.Instance.Debug.ImGuiText("Should Show Consent UI:" + _sdk.shouldShowBanner());
                Ivory_Java.Instance.Debug.ImGuiText("Show Consent UI Reason:" + _sdk.showBannerReason());
            }

            // These buttons post the SDK calls to the UI thread and do not call OnConsentUIShown,
            // unlike ShowConsentUI and ShowDetailedConsentUI.
            if (Ivory_Java.Instance.Debug.ImGuiButton("Show Consent UI")) {
                PlatformHelper.Instance.RunOnUiThread(() -> {
                    _sdk.showBannerUI(activity);
                });
            }

            if (Ivory_Java.Instance.Debug.ImGuiButton("Show Detailed Consent UI")) {
                PlatformHelper.Instance.RunOnUiThread(() -> {
                    _sdk.showPreferenceCenterUI(activity);
                });
            }
        }
    }

    /**
     * Shows the banner even if shouldShowBanner is false, calling the SDK on the caller's thread;
     * returns false without a current activity.
     */
    private boolean ShowConsentUI() {
        AppCompatActivity activity = (AppCompatActivity) PlatformHelper.Instance.GetActivity();
        if (activity != null) {
            _sdk.showBannerUI(activity);
            OnConsentUIShown();
            return true;
        }
        return false;
    }

    /**
     * Opens the preference center without checking shouldShowBanner; returns false when there is
     * no current activity.
     */
    private boolean ShowDetailedConsentUI() {
        AppCompatActivity activity = (AppCompatActivity) PlatformHelper.Instance.GetActivity();
        if (activity != null) {
            _sdk.showPreferenceCenterUI(activity);
            OnConsentUIShown();
            return true;
        }
        return false;
    }

    /**
     * Shows UI only when the SDK reports the banner should show and an activity exists, and passes
     * 0 as the setupUI argument; otherwise returns false and sends no native notice.
     */
    private boolean TryShowConsentUI() {
        if (_sdk.shouldShowBanner()) {
            AppCompatActivity activity = (AppCompatActivity) PlatformHelper.Instance.GetActivity();
            if (activity != null) {
                _sdk.setupUI(activity, 0);
                OnConsentUIShown();
                return true;
            }
        }
        return false;
    }

    /**
     * The argument is an Ivory ConsentCategory ordinal and the result a ConsentStatus ordinal. An
     * ordinal outside the enum throws ArrayIndexOutOfBoundsException. Example: Performance maps to
     * "C0002"; an SDK status of 1 returns the ConsentGiven ordinal and -1 the NotSet ordinal.
     */
    private int GetUserConsentStatus(int category) {
        Ivory_Java.ConsentCategory consentCategory = Ivory_Java.ConsentCategory.values()[category];

        // convert from ivory category to OT category
        if (_sdk != null && _IvoryToOneTrustConsentCategoryMap.containsKey(consentCategory)) {
            String OTCategory = _IvoryToOneTrustConsentCategoryMap.get(consentCategory);
            int OTStatus = _sdk.getConsentStatusForGroupId(OTCategory);
            // OT status: 1 = consent given, 0 = consent not given, anything else = not set
            switch (OTStatus) {
                case 1:
                    return Ivory_Java.ConsentStatus.ConsentGiven.ordinal();
                case 0:
                    return Ivory_Java.ConsentStatus.ConsentNotGiven.ordinal();
                default:
                    return Ivory_Java.ConsentStatus.NotSet.ordinal();
            }
        }

        // Reached when the SDK is not created yet or the category has no mapped group id.
        return Ivory_Java.ConsentStatus.ValueUnavailable.ordinal();
    }

    /**
     * Before startSDK succeeds in this run, this returns the ordinal persisted by an earlier
     * successful start, or ValueUnavailable if none exists.
     */
    private int GetConsentUIType() {
        if (_consentUIType != Ivory_Java.ConsentUIType.ValueUnavailable) {
            return _consentUIType.ordinal();
        } else {
            // return last saved state.
            return PlatformHelper.Instance.GetPersistentData("last_consent_ui_type", Ivory_Java.ConsentUIType.ValueUnavailable.ordinal());
        }
    }
    //endregion

    //region callback
    @Override
    public void onShowBanner(OTUIDisplayReason otuiDisplayReason) {
        // event data
        JSONObject eventData = new JSONObject();
        try {
            // Only the display reason's response code is logged; if put throws, the event is
            // logged with an empty object.
            eventData.put("responseCode", otuiDisplayReason.getResponseCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // track event
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_Shown, eventData.toString());
    }

    @Override
    public void onHideBanner() {
        // Logs only; the native hidden notice comes from allSDKViewsDismissed.
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_Hidden);
    }

    @Override
    public void onBannerClickedAcceptAll() {
        // Logs the event, then tells native code that consent changed so it can read the statuses
        // again.
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_AcceptAll);
        OnSdkConsentChanged();
    }

    @Override
    public void onBannerClickedRejectAll() {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_RejectAll);
        OnSdkConsentChanged();
    }

    @Override
    public void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason) {
        // event data
        JSONObject eventData = new JSONObject();
        try {
            // As for the banner, only the response code goes into the event payload.
            eventData.put("responseCode", otuiDisplayReason.getResponseCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // track event
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_Shown, eventData.toString());
    }

    @Override
    public void onHidePreferenceCenter() {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_Hidden);
    }

    @Override
    public void onPreferenceCenterAcceptAll() {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_AcceptAll);
        OnSdkConsentChanged();
    }

    @Override
    public void onPreferenceCenterRejectAll() {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_RejectAll);
        OnSdkConsentChanged();
    }

    @Override
    public void onPreferenceCenterConfirmChoices() {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_ConfirmChoices);
        OnSdkConsentChanged();
    }

    @Override
    public void allSDKViewsDismissed(String lastMessage) {
        // Triggers the native hidden notice whenever the SDK reports that all its views are
        // closed.
        OnConsentUIHidden();
    }

    @Override
    public void onVendorListVendorConsentChanged(String vendorListMode, String vendorId, int consentStatus) {
        // Payload keys are vendorListMode, vendorId and consentStatus; no native consent notice is
        // sent.
        JSONObject consentData = new JSONObject();
        try {
            consentData.put("vendorListMode", vendorListMode);
            consentData.put("vendorId", vendorId);
            consentData.put("consentStatus", consentStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_VendorConsentChanged, consentData.toString());
    }

    @Override
    public void onSDKNoAction(String OTSDKListLayout) {

    }

    @Override
    public void onSdkListSdkConsentChanged(String otSdkConsentData, int consentStatus) {
        JSONObject consentData = new JSONObject();
        try {
            // The SDK's consent data string is logged under the key sdkId; this change also
            // notifies native code.
            consentData.put("sdkId", otSdkConsentData);
            consentData.put("consentStatus", consentStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_SdkConsentChanged, consentData.toString());
        OnSdkConsentChanged();
    }

    @Override
    public void onVendorListVendorConsentChanged(String vendorId, int consentStatus) {
        JSONObject consentData = new JSONObject();
        try {
            // This overload logs the same event with the keys vendorID and consentStatus only.
            consentData.put("vendorID", vendorId);
            consentData.put("consentStatus", consentStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_VendorConsentChanged, consentData.toString());
    }

    @Override
    public void onVendorListVendorLegitimateInterestChanged(String vendorId, int legitInterestStatus) {

    }

    @Override
    public void onPreferenceCenterPurposeConsentChanged(String purposeId, int consentStatus) {
        JSONObject consentData = new JSONObject();
        try {
            // Purpose changes are logged under the SDK consent event with a purposeId key, without
            // a native notice.
            consentData.put("purposeId", purposeId);
            consentData.put("consentStatus", consentStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_SdkConsentChanged, consentData.toString());
    }

    @Override
    public void onPreferenceCenterPurposeLegitimateInterestChanged(String purposeId, int legitInterestStatus) {

    }

    @Override
    public void onShowVendorList() {

    }

    @Override
    public void onHideVendorList() {

    }

    @Override
    public void onVendorListRejectAll() {

    }

    @Override
    public void onVendorListAcceptAll() {

    }

    @Override
    public void onVendorConfirmChoices() {

    }

    @Override
    public void onShowSdkList() {

    }

    @Override
    public void onHideSdkList() {

    }

    //endregion

    // Reads the offline domain, IAB and Google vendor data from assets and hands it to the SDK
    private void SetOfflineData(Context context, OfflineDataListener listener) {
        // Runs on a fresh single-thread executor so the three asset reads and JSON parsing stay
        // off the UI thread; every exit path posts the listener back through RunOnUiThread, so the
        // listener always runs on the UI thread and exactly once per call. The executor is shut
        // down once the task is queued, so its thread ends with the task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // On the worker thread each file is read and parsed in turn; the first empty or unreadable
        // file ends the task with false, and later files are not read.
        executor.execute(() -> {
            try {
                // Create the top-level JSON object
                JSONObject topLevelJson = new JSONObject();

                String offlineDomainData = ReadAssetFile(context, _offlineDomainDataPath);
                // TextUtils.isEmpty treats both null, which ReadAssetFile returns on IOException,
                // and an empty file as failure.
                if (TextUtils.isEmpty(offlineDomainData)) {
                    // If there was an error reading the file, run the listener with 'false'
                    PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
                    return;
                }

                // Create a JSON object for 'otData'
                JSONObject otDataJson = new JSONObject(offlineDomainData);
                topLevelJson.put("otData", otDataJson);

                // Create the vendorListData JSON object
                JSONObject vendorListDataJson = new JSONObject();

                String offlineIABData = ReadAssetFile(context, _offlineIABVendorsPath);
                if (TextUtils.isEmpty(offlineIABData)) {
                    // If there was an error reading the file, run the listener with 'false'
                    PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
                    return;
                }

                // Create a JSON object for 'iabData'
                JSONObject iabDataJson = new JSONObject(offlineIABData);
                vendorListDataJson.put("iabData", iabDataJson);

                String offlineGoogleData = ReadAssetFile(context, _offlineGoogleVendorsPath);
                if (TextUtils.isEmpty(offlineGoogleData)) {
                    // If there was an error reading the file, run the listener with 'false'
                    PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
                    return;
                }

                // Create a JSON object for 'googleData'
                JSONObject googleDataJson = new JSONObject(offlineGoogleData);
                vendorListDataJson.put("googleData", googleDataJson);

                // If vendorListDataJson was successfully populated, then add it to the topLevelJson
                if (vendorListDataJson.length() > 0) {
                    topLevelJson.put("vendorListData", vendorListDataJson);
                }

                // The offline data is applied on the UI thread before the listener runs, so the
                // startSDK call in Initialize sees it.
                PlatformHelper.Instance.RunOnUiThread(() -> {
                    _sdk.setOTOfflineData(topLevelJson);
                    listener.onCompleted(true);
                });
            } catch (JSONException e) {
                // Invalid JSON in any of the three files lands here and reports false after
                // logging.
                PlatformHelper.Instance.LogErrorNative("Error setting offline data: " + e.getMessage());
                PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
            }
        });
        executor.shutdown();
    }

    /**
     * Returns the asset text, or null when opening or reading throws IOException. The buffer is
     * sized from available() and filled by one read, then decoded with the platform default
     * charset.
     */
    private String ReadAssetFile(Context context, String filePath) {
        InputStream inputStream = null;
        String assetData = null;
        try {
            inputStream = context.getAssets().open(filePath);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            assetData = new String(buffer);
        } catch (IOException e) {
            PlatformHelper.Instance.LogErrorNative("Error reading file: " + filePath + ", " + e.getMessage());
        } finally {
            // Closes the stream on the exception path; after a normal read it closes a stream that
            // was already closed, and any error from that is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return assetData;
    }

    /**
     * Receives the offline-data result once per SetOfflineData call, on the UI thread.
     */
    private interface OfflineDataListener {
        void onCompleted(boolean success);
    }
}
