package com.bravotra.sdk.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravotra.android.BravotraSDK;

import java.util.Map;

/**
 * Helpers shared by the Bravotra MoPub adapters.
 */
class MoPubUtils {
    /**
     * Hands the consent that the consent platform stored under the IAB TCF keys of the default
     * preferences to the Bravotra SDK.
     */
    static void handleGDPR(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        BravotraSDK.setGDPR(preferences.getInt("IABTCF_gdprApplies", 0));
        BravotraSDK.setGDPRConsentString(preferences.getString("IABTCF_TCString", ""));
    }

    /**
     * Logs the ad report that MoPub put in the local extras, if any, under the adapter's tag.
     */
    static void setAdReport(String tag, Map<String, Object> localExtras) {
        Object adReport = localExtras.get("mopub-intent-ad-report");
        if (adReport != null) {
            Log.i(tag, "ad report: " + adReport);
        }
    }
}
