package com.torverel.ivorysdk.firebase;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.JSONHelper;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirebaseModuleBridgeHelper {

    /**
     * Records of IvoryEvents that need to be remapped to Firebase Events
     */
    private static final Map<String, String> _IvoryToFirebaseEventMap = new HashMap<>();
    static {
        _IvoryToFirebaseEventMap.put(Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, "ad_impression");
    }


    /**
     * Records of the parameter, used in IvoryEvents, that need to be remapped to different parameter
     * in Firebase Events.
     */
    private static final Map<String, String> _IvoryToFirebaseParametersMap = new HashMap<>();
    static {
        _IvoryToFirebaseParametersMap.put("ad_mediator", "ad_platform");
        _IvoryToFirebaseParametersMap.put("adunit_id", "ad_unit_name");
        // Identity entries such as this one keep the key unchanged but make its handling explicit
        // next to the renamed keys.
        _IvoryToFirebaseParametersMap.put("ad_format", "ad_format");
        _IvoryToFirebaseParametersMap.put("ad_value", "value");
        _IvoryToFirebaseParametersMap.put("ad_currency", "currency");
        _IvoryToFirebaseParametersMap.put("ad_source", "ad_source");
    }


    /**
     * Firebase analytics object. It's must be initialized before any Analytics operation.
     */
    private FirebaseAnalytics _firebaseAnalytics;


    /**
     * Sends current CMP flags to analytics.
     */
    private void Analytics_UpdateCMPFlags() {
        // The user property holds the text "true" or "false", not a boolean, because
        // setUserProperty only takes strings.
        _firebaseAnalytics.setUserProperty(
                "allow_personalized_ads" ,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? "true" : "false");

        // The EnumMap is filled with both consent types on every call, so each update sets ad and
        // analytics storage together.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        map.put(
                FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        map.put(
                FirebaseAnalytics.ConsentType.AD_STORAGE,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        _firebaseAnalytics.setConsent(map);
        // Analytics collection and Crashlytics collection both follow the Performance category,
        // while ad storage follows Targeting.
        _firebaseAnalytics.setAnalyticsCollectionEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);

        // The instance id arrives asynchronously, so the consent id may be set after this method
        // has already returned.
        _firebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String id = task.getResult();
                    // A successful task with no id still records an entry, the text "null", so the
                    // key is always present after completion.
                    if(id == null) { id = "null"; }
                    Ivory_Java.Instance.Consents.SetConsentId("firebase_app_instance_id", id);
                } else {
                    // A failed lookup records "error" instead of leaving the previous id in place.
                    Ivory_Java.Instance.Consents.SetConsentId("firebase_app_instance_id" ,"error");
                }
            }
        });
    }


    /**
     * Initializes firebase analytics engine.
     * This method must be called before anything else.
     *
     * @return always true
     */
    private boolean Analytics_Initialize() {

        // This must be assigned before Analytics_UpdateCMPFlags runs, because every analytics call
        // in this class dereferences _firebaseAnalytics without a null check.
        _firebaseAnalytics = FirebaseAnalytics.getInstance(PlatformHelper.Instance.GetApplication());

        // check this bridge is given required parameters
        if(!Ivory_Java.Instance.Consents.IsReady()) {
            Ivory_Java.Instance.Debug.AddError("Firebase Analytics_Initialize is called but Consents modules is not initialized." ,true);
        }

        // inject Consent Management Platform
        Analytics_UpdateCMPFlags();

        // Each consent change re-sends every flag. The Firebase settings always follow the latest
        // consent, not just the category that changed.
        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (event_id, event_data) -> {
            // This runs again on every consent change, so getAppInstanceId is requested again and
            // the consent id is overwritten each time.
            Analytics_UpdateCMPFlags();
            return false;
        });

        return true;
    }

    private void Analytics_Disable() {
    }


    /**
     * Assigns an ID to the user
     *
     * @param userId user identifier
     */
    private void SetUserId(String userId) {
        _firebaseAnalytics.setUserId(userId);

        // The same user id is stored as a consent id so the consent side sees what analytics was
        // given.
        Ivory_Java.Instance.Consents.SetConsentId("firebase_user_id", userId);
    }


    /**
     * Assigns custom property to the user
     *
     * @param propertyName name of the property
     * @param propertyValue value of the property
     */
    private void SetUserProperty(String propertyName, String propertyValue) {
        _firebaseAnalytics.setUserProperty(propertyName, propertyValue);
    }


    /**
     * Log Firebase Event (without parameters).
     * It's able to find more information from {@link FirebaseAnalytics.Event} and {@link FirebaseAnalytics.Param}.
     *
     * Use {@link #LogEvent(String, String)} for events with parameters.
     *
     * @param eventName name of the event
     */
    private void LogEvent(String eventName) {
        _firebaseAnalytics.logEvent(eventName, null);
    }


    /**
     * Log Firebase Event with parameters.
     * It's able to find more information from {@link FirebaseAnalytics.Event} and {@link FirebaseAnalytics.Param}.
     * Event names longer than 40 characters are truncated.
     *
     * Use {@link #LogEvent(String)} for events without parameters.
     *
     * @param eventName name of the event
     * @param parameters parameters are in JSON format.
     */
    private void LogEvent(String eventName, String parameters) {

        try {
            // Names over 40 characters keep only their first 40. For example, a 45-character name
            // is sent as its first 40 characters.
            if(eventName.length() > 40) {
                _firebaseAnalytics.logEvent(eventName.substring(0, 40), JSONHelper.JsonStringToBundle(parameters ,true));
            } else {
                _firebaseAnalytics.logEvent(eventName, JSONHelper.JsonStringToBundle(parameters ,true));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs an Ivory event to Firebase, remapping known event and parameter names to Firebase ones.
     *
     * @param tag name of the event
     * @param parameters parameters are in JSON format.
     */
    private void LogTrackedEvent(String tag, String parameters) {

        String firebaseTag;
        Bundle firebaseBundle;

        try {
            // Only tags listed in _IvoryToFirebaseEventMap get their parameters renamed. Other
            // tags pass their parameters through unchanged.
            if(_IvoryToFirebaseEventMap.containsKey(tag)) {
                firebaseTag = _IvoryToFirebaseEventMap.get(tag);

                // prepare data
                // convert String to JSONObject
                JSONObject jsonParamObj = JSONHelper.JsonStringToJson(parameters, true);
                JSONObject remapedJsonParamObj = new JSONObject();

                Iterator<String> iterator = jsonParamObj.keys();
                while (iterator.hasNext()) {

                    String key = iterator.next();
                    if (_IvoryToFirebaseParametersMap.containsKey(key)) {
                        // A renamed key and an existing key with the same target name write to the
                        // same slot, so the key iterated last wins. For example, "ad_value" and
                        // "value" both land in "value".
                        remapedJsonParamObj.put(_IvoryToFirebaseParametersMap.get(key), jsonParamObj.get(key));
                    } else {
                        // Keys with no mapping are copied unchanged, so extra Ivory parameters
                        // still reach Firebase.
                        remapedJsonParamObj.put(key, jsonParamObj.get(key));
                    }
                }

                firebaseBundle = JSONHelper.JsonToBundle(remapedJsonParamObj ,true);
            } else {
                firebaseTag = tag;
                firebaseBundle = JSONHelper.JsonStringToBundle(parameters ,true);
            }
        } catch (JSONException e) {
            // A parse failure returns before logEvent, so nothing is sent for this tag.
            e.printStackTrace();
            return;
        }

        // note that that Firebase does not allow event name with '-'. So it must be converted as '_'.
        firebaseTag = firebaseTag.replace('-' ,'_');

        _firebaseAnalytics.logEvent(firebaseTag, firebaseBundle);
    }


    /**
     * Render Firebase Analytics panel in ImGui
     */
    private void AnalyticsRenderDebug() {

        Ivory_Java.Instance.Debug.ImGuiText("Crashlytics");

        if(Ivory_Java.Instance.Debug.ImGuiButton("Test Crash")) {
            // This throws on purpose to produce a real crash for Crashlytics testing.
            throw new RuntimeException("Test Crash"); // Force a crash
        }

        if(Ivory_Java.Instance.Debug.ImGuiButton("Test Custom Keys")) {
            CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder()
                    .putString("string key", "string value")
                    .putString("string key 2", "string  value 2")
                    .putBoolean("boolean key", true)
                    .putBoolean("boolean key 2", false)
                    .putFloat("float key", 1.01f)
                    .putFloat("float key 2", 2.02f)
                    .build() ;

            FirebaseCrashlytics.getInstance().setCustomKeys(keysAndValues);
        }

        if(Ivory_Java.Instance.Debug.ImGuiButton("Test Custom Log Message")) {
            FirebaseCrashlytics.getInstance().log("Horton Custom Log Message");
        }

        if(Ivory_Java.Instance.Debug.ImGuiButton("Report non-fatal exception")) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("non-fatal exception"));
        }
    }


    /**
     * Sends current CMP flags
     */
    private void Notifications_UpdateCMPFlags() {
        // Messaging auto-init follows the Functional consent category, unlike analytics, which
        // follows Performance.
        FirebaseMessaging.getInstance().setAutoInitEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Functional) == Ivory_Java.ConsentStatus.ConsentGiven);
    }


    /**
     * Initializes the push notifications module.
     *
     * @return always true
     */
    private boolean Notifications_Initialize() {

        // check this bridge is given required parameters
        if(!Ivory_Java.Instance.Consents.IsReady()) {
            Ivory_Java.Instance.Debug.AddError("Firebase Notifications_Initialize is called but Consents modules is not initialized." ,true);
        }

        // inject Consent Management Platform
        Notifications_UpdateCMPFlags();

        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (event_id, event_data) -> {
            Notifications_UpdateCMPFlags();
            return false;
        });

        return true;
    }

    private void Notifications_Disable() {
    }


    /**
     * Requests the FCM registration token and passes it to the native layer
     */
    public void Notifications_GetToken() {

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure only a warning is logged. OnGetTokenNative is not called, so the
                // native side receives no token for this request.
                if(!task.isSuccessful()) {
                    PlatformHelper.Instance.LogWarningNative("Getting FCM registration token failed");
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                OnGetTokenNative(token);
            }
        });
    }


    /**
     * Subscribes the device to the given topic
     * in order to receive the push notifications sent to it
     *
     * @param name topic name
     */
    private void SetTag(String name) {
        // The subscription task's result is not observed, so a failed subscribe goes unnoticed
        // here.
        FirebaseMessaging.getInstance().subscribeToTopic(name);
    }


    /**
     * Sends current CMP consents to Firebase Performance API
     */
    private void Profilers_UpdateCMPFlags() {
        // Performance collection follows the Performance consent category and is re-applied on
        // every consent change.
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);
    }


    /**
     * Keeps track of traces by trace name.
     */
    private HashMap<String, Trace> _traces = new HashMap<>();


    /**
     * Initializes the profilers module.
     *
     * @return always true
     */
    private boolean Profilers_Initialize() {

        // inject Consent Management Platform
        Profilers_UpdateCMPFlags();

        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (event_id, event_data) -> {
            Profilers_UpdateCMPFlags();
            return false;
        });

        return true;
    }

    private void Profilers_Disable() {
    }


    /**
     * Creates and starts a trace by trace name.
     *
     * @param traceName name of the trace
     */
    private void StartTrace(String traceName) {

        Trace trace = _traces.get(traceName);

        // A trace is created only on the first start for a name. Starting an already tracked name
        // calls start again on the same Trace object.
        if(trace == null) {
            trace = FirebasePerformance.getInstance().newTrace(traceName);
            _traces.put(traceName, trace);
        }

        trace.start();
    }


    /**
     * Stops the trace if trace is exist.
     *
     * @param traceName name of the trace
     */
    private void StopTrace(String traceName) {

        Trace trace = _traces.get(traceName);

        // The trace is removed before stopping, so the next StartTrace with this name creates a
        // new Trace.
        if(trace != null) {
            // remove trace from the _traces data
            _traces.remove(traceName);
            // stops trace
            trace.stop();
        }
    }


    /**
     * Adds to the numerical metric in trace if trace is exist.
     * If there's no metric exists in trace, new metric will be created and incremented.
     *
     * @param traceName name of the trace
     * @param metricName name of the metric
     * @param value value to add to the metric
     */
    private void IncrementTraceMetric(String traceName, String metricName, long value) {

        Trace trace = _traces.get(traceName);

        // Metrics and attributes for a name that was never started, or was already stopped, are
        // silently ignored.
        if(trace != null) {
            trace.incrementMetric(metricName, value);
        }
    }


    /**
     * Adds custom attribute to the trace.
     * If attribute already exists in trace, it overwrites the value.
     *
     * @param traceName name of the trace
     * @param attributeName name of the attribute
     * @param attributeValue value of the attribute
     */
    private void SetTraceAttribute(String traceName, String attributeName, String attributeValue) {

        Trace trace = _traces.get(traceName);

        if(trace != null) {
            trace.putAttribute(attributeName, attributeValue);
        }
    }


    /**
     * Returns the attribute if attribute exists in the trace.
     *
     * @param traceName name of the trace
     * @param attributeName name of the attribute
     * @return value of the attribute. returns null if attribute or trace is not exists.
     */
    private String GetTraceAttribute(String traceName, String attributeName) {

        Trace trace = _traces.get(traceName);

        if(trace != null) {
            return trace.getAttribute(attributeName);
        }

        // Null is returned both for an unknown trace and for an unset attribute, so callers cannot
        // tell them apart.
        return null;
    }


    /**
     * Sets the default value for all keys.
     * Make sure that the res/xml folder includes the given resource name.
     *
     * @param resourceName res/xml resource name
     * @return always true
     */
    private boolean RemoteConfigs_Initialize(String resourceName) {

        Application context = PlatformHelper.Instance.GetApplication();

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // Debugging only flags.

        if(Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache" ,false)) {
            // A minimum fetch interval of 0 makes every fetch go to the server instead of reusing
            // a cached result.
            remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build());
        }

        // getIdentifier returns 0 when no res/xml resource has this name, so defaults are then
        // skipped without an error.
        int resource_id = context.getResources().getIdentifier(resourceName, "xml", context.getPackageName());

        if(resource_id > 0) {
            remoteConfig.setDefaultsAsync(resource_id);
        }

        return true;
    }

    private void RemoteConfigs_Disable() {}

    private void RemoteConfigs_RenderDebug() {

        if(Ivory_Java.Instance.Debug.ImGuiButton("Force fetch and activate")) {
            // fetch(0) ignores the cache interval for this one request, and the result is
            // activated only when the fetch succeeds.
            FirebaseRemoteConfig.getInstance().fetch(0).addOnCompleteListener(task -> {
                if(task.isSuccessful()) {
                    ApplyCachedRemoteConfig();
                }
            });
        }

        if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("Key-Value Pairs")) {
            for (Map.Entry<String, FirebaseRemoteConfigValue> entry: FirebaseRemoteConfig.getInstance().getAll().entrySet()) {
                Ivory_Java.Instance.Debug.ImGuiText(String.format("Key:%s" ,entry.getKey()));
                Ivory_Java.Instance.Debug.ImGuiText(String.format("Value:%s" ,entry.getValue().asString()));
            }
        }

        boolean do_not_cache = Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache" ,false);

        // ImGuiCheckbox returns the box's new state. The flag is written only when that differs
        // from the stored value.
        if(Ivory_Java.Instance.Debug.ImGuiCheckbox("Do not cache" ,do_not_cache) != do_not_cache) {
            Ivory_Java.Instance.UserProfile.SetDebugFlagActive("firebase_rc_debug_disable_cache", !do_not_cache);
        }
    }


    private native void OnRemoteConfigDownloaded();
    private native void OnRemoteConfigDownloadFailed();
    private native void OnRemoteConfigApplied(boolean activated);
    private native void OnRemoteConfigApplyFailed();


    /**
     * Fetches latest config from Firebase Remote Configs. Fetched data will be cached locally right
     * after the download is done.
     *
     * Note that you still need to call {@link #ApplyCachedRemoteConfig()} to apply the cached data.
     * {@link #DownloadAndApplyRemoteConfig()} does both in one call.
     */
    private void DownloadAndCacheRemoteConfig() {
        FirebaseRemoteConfig
                .getInstance()
                .fetch()
                .addOnCompleteListener(task -> {
            // Only the download is reported here. The fetched values stay inactive until
            // ApplyCachedRemoteConfig runs.
            if(task.isSuccessful()) {
                OnRemoteConfigDownloaded();
            } else {
                OnRemoteConfigDownloadFailed();
            }
        });
    }


    /**
     * Applies cached data to in-memory, you can fetch the local data by using Get*Value methods.
     */
    private void ApplyCachedRemoteConfig() {

        FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                // The boolean from activate is passed through. It is false when there was nothing
                // new to activate.
                OnRemoteConfigApplied(task.getResult());
            } else {
                OnRemoteConfigApplyFailed();
            }
        });
    }


    /**
     * Fetches latest config from Firebase Remote Configs and activates remote configs at the same
     * time.
     */
    private void DownloadAndApplyRemoteConfig() {
        FirebaseRemoteConfig
                .getInstance()
                .fetchAndActivate()
                .addOnCompleteListener(task -> {
            // Success reports download then apply, in that order. Failure reports both failures,
            // since fetchAndActivate does not say which step failed.
            if(task.isSuccessful()) {
                OnRemoteConfigDownloaded();
                OnRemoteConfigApplied(task.getResult());
            } else {
                OnRemoteConfigDownloadFailed();
                OnRemoteConfigApplyFailed();
            }
        });
    }

    /**
     * Returns the boolean value of the given key from data pairs of currently active config.
     *
     * @param key key to query
     * @param defaultValue default value to be used if value is not exist
     * @return boolean value of the given key, default value when value is not exist
     */
    private boolean GetBooleanValue(String key, boolean defaultValue) {

        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);

        // A static source means the key has no value in the active or default config.
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        // A value that cannot be read as the requested type also falls back to the caller's
        // default instead of throwing.
        try {
            return value.asBoolean();
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }


    /**
     * Returns the long value of the given key from data pairs of currently active config.
     *
     * @param key key to query
     * @param defaultValue default value to be used if value is not exist
     * @return long value of the given key, default value when value is not exist
     */
    private long GetLongValue(String key, long defaultValue) {

        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);

        // A static source means the key has no value in the active or default config.
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        try {
            return value.asLong();
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }


    /**
     * Returns the double value of the given key from data pairs of currently active config.
     *
     * @param key key to query
     * @param defaultValue default value to be used if value is not exist
     * @return double value of the given key, default value when value is not exist
     */
    private double GetDoubleValue(String key, double defaultValue) {

        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);

        // A static source means the key has no value in the active or default config.
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        try {
            return value.asDouble();
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }


    /**
     * Returns the string value of the given key from data pairs of currently active config.
     *
     * @param key key to query
     * @return string value of the given key
     */
    private String GetStringValue(String key) {
        // Unlike the typed getters, there is no caller default here. A missing key returns the
        // library's static string value.
        return FirebaseRemoteConfig.getInstance().getString(key);
    }


    /**
     * Passes the FCM registration token to native
     *
     * @param token FCM registration token
     */
    private native void OnGetTokenNative(String token);
}
