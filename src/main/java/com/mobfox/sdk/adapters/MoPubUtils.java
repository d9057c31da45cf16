package com.mobfox.sdk.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mobfox.android.MobfoxSDK;

import java.util.Map;

/**
 * Helpers shared by the MobFox MoPub adapters.
 */
class MoPubUtils {
    /**
     * Hands the consent that the consent platform stored under the IAB TCF keys of the default
     * preferences to the MobFox SDK.
     */
    static void handleGDPR(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        MobfoxSDK.setGDPR(preferences.getInt("IABTCF_gdprApplies", 0));
        MobfoxSDK.setGDPRConsentString(preferences.getString("IABTCF_TCString", ""));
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
