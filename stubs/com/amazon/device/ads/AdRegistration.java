// Stand-in for Amazon's ads SDK registration (not part of this project): for Publisher Services it
// keeps the app id and logs it, the MRAID policy, the consent flavour and the consent status; for
// the Mobile Ad Network it keeps the app key and the testing and logging flags.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

public class AdRegistration {
    public enum CMPFlavor { MOPUB_CMP }

    public enum ConsentStatus { EXPLICIT_YES, UNKNOWN }

    /** What the Mobile Ad Network adapter set, kept for the caller to read. */
    public static String appKey;
    public static boolean testing;
    public static boolean logging;

    private static AdRegistration _instance = null;

    private final String _appId;

    private AdRegistration(@NonNull String appId) {
        _appId = appId;
    }

    @NonNull
    public static AdRegistration getInstance(@NonNull String appId, @NonNull Context context) {
        if (_instance == null || !_instance._appId.equals(appId)) {
            _instance = new AdRegistration(appId);
        }
        Log.i("APS", "Registered app " + appId);
        return _instance;
    }

    public static void setMRAIDPolicy(@NonNull MRAIDPolicy policy) {
        Log.i("APS", "MRAID policy " + policy);
    }

    public static void setCMPFlavor(@NonNull CMPFlavor flavor) {
        Log.i("APS", "CMP flavor " + flavor);
    }

    public static void setConsentStatus(@NonNull ConsentStatus status) {
        Log.i("APS", "Consent status " + status);
    }

    public static void setAppKey(String key) {
        Log.i("AMAN", "setAppKey(" + key + ")");
        appKey = key;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static String getVersion() {
        return "stand-in-1.0";
    }
}
