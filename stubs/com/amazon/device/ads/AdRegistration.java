// Stand-in for Amazon Publisher Services' registration (not part of this project): keeps the app
// id and logs it, the MRAID policy, the consent flavour and the consent status.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

public class AdRegistration {
    public enum CMPFlavor { MOPUB_CMP }

    public enum ConsentStatus { EXPLICIT_YES, UNKNOWN }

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
}
