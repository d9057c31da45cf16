// Stand-in for the SDK's native core (C++ in the shipped game, not part of this project). The
// JNI functions of stubs/native/ivorysdk.c forward every native call here; this class does the
// core's part plainly, from what it is given, and keeps each call for the caller to read.
package com.torverel.ivorysdk.stub;

import android.util.Log;

import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class NativeCore {
    private static final String TAG = "IvoryNativeCore";

    /** A call that reached the core: "Class.method" and its arguments. */
    public static final class Received {
        public final String name;
        public final Object[] args;

        Received(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.toString(args);
        }
    }

    public static final List<Received> calls = new ArrayList<>();

    // The core's tables (core: ad networks, debug, consents, events, user profile, localization,
    // GDPR). Reset() empties them.
    private static final Set<String> _initializedAdNetworks = new HashSet<>();
    private static boolean _debugEnabled;
    private static String _debugKeywords = "";
    private static final List<String> _queuedClicks = new ArrayList<>();
    private static final Set<String> _openHeaders = new HashSet<>();
    private static boolean _consentsReady;
    // The consent module that reported itself initialized: it answers the core's consent calls.
    private static Object _consentModule;
    private static final Map<Ivory_Java.ConsentCategory, Ivory_Java.ConsentStatus> _consentStatuses = new HashMap<>();
    public static final Map<String, String> consentIds = new HashMap<>();
    private static Ivory_Java.ConsentUIType _consentUIType = Ivory_Java.ConsentUIType.ValueUnavailable;
    private static final Map<String, List<Object>> _listeners = new HashMap<>();
    private static String _userId = "";
    private static final Map<String, Boolean> _debugFlags = new HashMap<>();
    private static final Map<String, String> _localizedTexts = new HashMap<>();
    private static int _subjectToGDPRStatus = PlatformHelper.SubjectToGDPRStatus.NotSubjectToGDPR.ordinal();
    private static boolean _hasGDPRConsent;

    private NativeCore() {
    }

    /** Every native method lands here; the result is unboxed by the C side. */
    public static synchronized Object Call(String name, Object self, Object[] args) {
        Received received = new Received(name, args == null ? new Object[0] : args);
        Log.i(TAG, received.toString());
        calls.add(received);
        Object[] a = received.args;
        switch (name) {
            // core
            case "AdMediatorBridgeHelper.IsAdNetworkInitialized":
                return _initializedAdNetworks.contains((String) a[0]);
            case "AdMediatorBridgeHelper.TrySettingAdNetworkInitialized":
                return _initializedAdNetworks.add((String) a[0]);
            case "AdMediatorBridgeHelper.BannerComputePosition": {
                // Bottom centre of the root view: {left, top} from {width, height, rootWidth, rootHeight}.
                float width = (Float) a[1], height = (Float) a[2], rootWidth = (Float) a[3], rootHeight = (Float) a[4];
                return new float[] {(rootWidth - width) / 2, rootHeight - height};
            }
            case "AdMediatorBridgeHelper.OnBannerImpressionTrackedNative":
            case "AdMediatorBridgeHelper.OnInterstitialImpressionTrackedNative":
            case "AdMediatorBridgeHelper.OnRewardedVideoImpressionTrackedNative":
                FireEvent(Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, (String) a[1]);
                return null;
            case "DebugModule.IsEnabled":
                return _debugEnabled;
            case "DebugModule.GetDebugKeywords":
                return _debugKeywords;
            case "DebugModule.ImGuiButton":
                return _queuedClicks.remove((String) a[0]);
            case "DebugModule.ImGuiCheckbox":
                return _queuedClicks.remove((String) a[0]) != (Boolean) a[1];
            case "DebugModule.ImGuiCollapsingHeader": {
                // A queued click toggles the header; it stays open until clicked again.
                String label = (String) a[0];
                if (_queuedClicks.remove(label) && !_openHeaders.remove(label)) {
                    _openHeaders.add(label);
                }
                return _openHeaders.contains(label);
            }
            case "ConsentsModule.IsReady":
                return _consentsReady || _consentModule != null;
            case "ConsentsModule.GetUserConsentStatusNative": {
                if (_consentModule != null) {
                    return CallConsentModule("GetUserConsentStatus", a);
                }
                Ivory_Java.ConsentStatus status = _consentStatuses.get(Ivory_Java.ConsentCategory.values()[(Integer) a[0]]);
                return (status != null ? status : Ivory_Java.ConsentStatus.ValueUnavailable).ordinal();
            }
            case "ConsentsModule.GetConsentUITypeNative":
                return _consentModule != null ? CallConsentModule("GetConsentUIType", a) : _consentUIType.ordinal();
            case "ConsentsModule.ShowDetailedConsentUI":
                return _consentModule != null ? CallConsentModule("ShowDetailedConsentUI", a) : null;
            case "ConsentsModule.SetConsentId":
                consentIds.put((String) a[0], (String) a[1]);
                return null;
            case "EventsModule.AddOneTimeListener":
            case "EventsModule.SystemAddRemovableListener":
                _listeners.computeIfAbsent((String) a[0], k -> new ArrayList<>()).add(a[1]);
                return null;
            case "UserProfileModule.GetUserId":
                return _userId;
            case "UserProfileModule.IsDebugFlagActive":
                return _debugFlags.getOrDefault((String) a[0], (Boolean) a[1]);
            case "UserProfileModule.SetDebugFlagActive":
                _debugFlags.put((String) a[0], (Boolean) a[1]);
                return null;
            case "LocalizationsModule.GetLocalizedText":
                // A text missing from the table shows its key.
                return _localizedTexts.getOrDefault((String) a[0], (String) a[0]);
            case "PlatformHelper.GetSubjectToGDPRStatusNative":
                return _subjectToGDPRStatus;
            case "PlatformHelper.HasGDPRConsent":
                return _hasGDPRConsent;
            case "PlatformHelper.LogErrorNative":
                Log.e(TAG, (String) a[0]);
                return null;
            case "PlatformHelper.LogWarningNative":
                Log.w(TAG, (String) a[0]);
                return null;
            // onetrust
            case "OneTrustModuleBridgeHelper.OnInitializedNative":
                _consentModule = self;
                FireEvent(Ivory_Java.SystemEvents.CONSENTS_Initialized, "{}");
                return null;
            case "OneTrustModuleBridgeHelper.OnInitializeFailedNative":
                FireEvent(Ivory_Java.SystemEvents.CONSENTS_InitializeFailed, "{\"error\":" + JSONObject.quote((String) a[0]) + "}");
                return null;
            case "OneTrustModuleBridgeHelper.OnSdkConsentChanged":
                FireEvent(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, "{}");
                return null;
            default:
                return null;
        }
    }

    /** Calls the consent module's method of that name, private ones too, as the core does through JNI. */
    private static Object CallConsentModule(String name, Object[] args) {
        try {
            for (Method method : _consentModule.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(_consentModule, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the event's listeners: a one-time listener once, a removable one until it returns true. */
    public static void FireEvent(String eventName, String eventData) {
        List<Object> listeners = _listeners.getOrDefault(eventName, new ArrayList<>());
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof Ivory_Java.OneTimeListener) {
                listeners.remove(listener);
                ((Ivory_Java.OneTimeListener) listener).invoke(eventName, eventData);
            } else if (((Ivory_Java.RemovableListener) listener).invoke(eventName, eventData)) {
                listeners.remove(listener);
            }
        }
    }

    public static void SetDebug(boolean enabled, String keywords) {
        _debugEnabled = enabled;
        _debugKeywords = keywords;
    }

    /** The next ImGui button, checkbox or header with this label reports one click. */
    public static void QueueClick(String label) {
        _queuedClicks.add(label);
    }

    public static void SetConsentsReady(boolean ready) {
        _consentsReady = ready;
    }

    public static void SetConsentStatus(Ivory_Java.ConsentCategory category, Ivory_Java.ConsentStatus status) {
        _consentStatuses.put(category, status);
    }

    public static void SetConsentUIType(Ivory_Java.ConsentUIType type) {
        _consentUIType = type;
    }

    public static void SetUserId(String userId) {
        _userId = userId;
    }

    public static void SetLocalizedText(String key, String text) {
        _localizedTexts.put(key, text);
    }

    /** A PlatformHelper.SubjectToGDPRStatus ordinal; leaving Initializing fires the status event. */
    public static void SetGDPRStatus(int subjectToGDPRStatus, boolean hasConsent) {
        _subjectToGDPRStatus = subjectToGDPRStatus;
        _hasGDPRConsent = hasConsent;
        if (subjectToGDPRStatus != PlatformHelper.SubjectToGDPRStatus.Initializing.ordinal()) {
            FireEvent(Ivory_Java.SystemEvents.PLATFORM_GDPR_StatusInitialized, "{}");
        }
    }

    /** The calls received with this name, oldest first. */
    public static synchronized List<Received> CallsOf(String name) {
        List<Received> found = new ArrayList<>();
        for (Received received : calls) {
            if (received.name.equals(name)) {
                found.add(received);
            }
        }
        return found;
    }

    public static synchronized void Reset() {
        calls.clear();
        _initializedAdNetworks.clear();
        _debugEnabled = false;
        _debugKeywords = "";
        _queuedClicks.clear();
        _openHeaders.clear();
        _consentsReady = false;
        _consentModule = null;
        _consentStatuses.clear();
        consentIds.clear();
        _consentUIType = Ivory_Java.ConsentUIType.ValueUnavailable;
        _listeners.clear();
        _userId = "";
        _debugFlags.clear();
        _localizedTexts.clear();
        _subjectToGDPRStatus = PlatformHelper.SubjectToGDPRStatus.NotSubjectToGDPR.ordinal();
        _hasGDPRConsent = false;
    }
}
