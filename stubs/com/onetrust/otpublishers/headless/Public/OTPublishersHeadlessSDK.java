// Stand-in for the consent SDK's public API (not part of this project): keeps the offline data it is
// handed and starts from it, stores the consent per group id of that data, and shows its consent
// views as plain dialogs that save the user's choice and report to the registered listeners.
package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTProfileSyncParams;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPublishersHeadlessSDK {
    private static final String TAG = "OTPublishersHeadlessSDK";
    /** startSDK's failure code when no domain data was handed in (nothing to start from). */
    public static final int NO_DOMAIN_DATA = 404;
    /** OTUIDisplayReason codes: the user has not chosen yet, or the app asked for the view again. */
    public static final int REASON_NO_CHOICE = 1;
    public static final int REASON_REQUESTED = 2;

    // An android.util.Log priority (2 to 7); anything else logs nothing.
    private static int _logLevel = -1;

    private final SharedPreferences _storage;
    private final List<OTEventListener> _eventListeners = new ArrayList<>();
    private final Map<String, Integer> _choices = new HashMap<>();
    private JSONObject _offlineData = null;
    private AlertDialog _banner = null;
    private AlertDialog _preferenceCenter = null;
    private String _lastInteraction = "";

    public OTPublishersHeadlessSDK(Context context) {
        _storage = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static void enableOTSDKLog(int logLevel) {
        _logLevel = logLevel;
    }

    private static void Log(int priority, String message) {
        if (_logLevel >= Log.VERBOSE && _logLevel <= Log.ASSERT && priority >= _logLevel) {
            Log.println(priority, TAG, message);
        }
    }

    public void addEventListener(OTEventListener eventListener) {
        _eventListeners.add(eventListener);
    }

    /** {"otData": domain data, "vendorListData": {"iabData": ..., "googleData": ...}} */
    public void setOTOfflineData(JSONObject offlineData) {
        _offlineData = offlineData;
        Log(Log.DEBUG, "offline data set: " + offlineData.names());
    }

    public JSONObject getDomainInfo() {
        return _offlineData == null ? null : _offlineData.optJSONObject("otData");
    }

    public void startSDK(String storageLocation, String domainIdentifier, String languageCode, OTSdkParams sdkParams, OTCallback callback) {
        JSONObject domainInfo = getDomainInfo();
        if (domainInfo == null) {
            String message = "No data for domain " + domainIdentifier + " from " + storageLocation + ": no offline data was set";
            Log(Log.ERROR, message);
            callback.onFailure(new OTResponse(NO_DOMAIN_DATA, message, ""));
            return;
        }

        // The response tells what was started: domain, language, rule, location override, profile.
        JSONObject responseData = new JSONObject();
        try {
            responseData.put("storageLocation", storageLocation);
            responseData.put("domainIdentifier", domainIdentifier);
            responseData.put("languageCode", languageCode);
            JSONObject ruleDetails = domainInfo.optJSONObject("ruleDetails");
            responseData.put("ruleName", ruleDetails == null ? null : ruleDetails.optString("name", null));
            if (sdkParams != null) {
                responseData.put("countryCode", sdkParams.getOTCountryCode());
                responseData.put("regionCode", sdkParams.getOTRegionCode());
                OTProfileSyncParams profile = sdkParams.getProfileSyncParams();
                if (profile != null) {
                    responseData.put("syncProfile", profile.getSyncProfile());
                    responseData.put("identifier", profile.getIdentifier());
                }
            }
        } catch (JSONException e) {
            Log(Log.ERROR, e.getMessage());
        }
        Log(Log.INFO, "started: " + responseData);
        callback.onSuccess(new OTResponse(200, "Success", responseData.toString()));
    }

    private JSONArray Groups() {
        JSONObject domainInfo = getDomainInfo();
        JSONArray groups = domainInfo == null ? null : domainInfo.optJSONArray("groups");
        return groups == null ? new JSONArray() : groups;
    }

    /** 1 consent given, 0 not given, -1 not set (or no such group). */
    public int getConsentStatusForGroupId(String groupId) {
        return _storage.getInt("consent_" + groupId, -1);
    }

    /**
     * Saves the consent of every group of the domain data: "... - Allow All" gives it, "... - Reject All"
     * withdraws it, any other interaction (the preference center's confirm) saves the choices made in
     * the preference center, the groups left untouched keeping their status.
     */
    public void saveConsent(String interactionType) {
        SharedPreferences.Editor editor = _storage.edit();
        JSONArray groups = Groups();
        for (int i = 0; i < groups.length(); i++) {
            String groupId = groups.optJSONObject(i).optString("id");
            int status;
            if (interactionType.endsWith("Allow All")) {
                status = 1;
            } else if (interactionType.endsWith("Reject All")) {
                status = 0;
            } else {
                Integer choice = _choices.get(groupId);
                status = choice != null ? choice : getConsentStatusForGroupId(groupId);
            }
            editor.putInt("consent_" + groupId, status);
        }
        editor.putString("interaction", interactionType).apply();
        _lastInteraction = interactionType;
        Log(Log.INFO, "consent saved: " + interactionType);
    }

    /** Until the user has chosen, once there is domain data. */
    public boolean shouldShowBanner() {
        return getDomainInfo() != null && !_storage.contains("interaction");
    }

    public String showBannerReason() {
        if (getDomainInfo() == null) {
            return "No domain data";
        }
        return shouldShowBanner() ? "No consent choice saved yet" : "Consent saved by " + _storage.getString("interaction", "");
    }

    public boolean isBannerShown(Context context) {
        return _banner != null;
    }

    private void Fire(Consumer<OTEventListener> event) {
        for (OTEventListener eventListener : new ArrayList<>(_eventListeners)) {
            event.accept(eventListener);
        }
    }

    private void Choose(String interactionType, Consumer<OTEventListener> event) {
        saveConsent(interactionType);
        Fire(event);
    }

    private void Dismissed() {
        if (_banner == null && _preferenceCenter == null) {
            Fire(eventListener -> eventListener.allSDKViewsDismissed(_lastInteraction));
        }
    }

    private OTUIDisplayReason Reason() {
        return new OTUIDisplayReason(shouldShowBanner() ? REASON_NO_CHOICE : REASON_REQUESTED);
    }

    public void showBannerUI(AppCompatActivity activity) {
        OTUIDisplayReason reason = Reason();
        _banner = new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("We and our partners use data for " + Groups().length() + " purposes. Allow all or reject all?")
                .setPositiveButton("Allow All", (dialog, which) -> Choose("Banner - Allow All", OTEventListener::onBannerClickedAcceptAll))
                .setNegativeButton("Reject All", (dialog, which) -> Choose("Banner - Reject All", OTEventListener::onBannerClickedRejectAll))
                .create();
        _banner.setOnDismissListener(dialog -> {
            _banner = null;
            Fire(OTEventListener::onHideBanner);
            Dismissed();
        });
        _banner.show();
        Fire(eventListener -> eventListener.onShowBanner(reason));
    }

    /** One checkbox per group of the domain data, checked when its consent is given. */
    public void showPreferenceCenterUI(AppCompatActivity activity) {
        OTUIDisplayReason reason = Reason();
        JSONArray groups = Groups();
        String[] groupIds = new String[groups.length()];
        String[] names = new String[groups.length()];
        boolean[] checked = new boolean[groups.length()];
        _choices.clear();
        for (int i = 0; i < groups.length(); i++) {
            groupIds[i] = groups.optJSONObject(i).optString("id");
            names[i] = groups.optJSONObject(i).optString("name", groupIds[i]);
            checked[i] = getConsentStatusForGroupId(groupIds[i]) == 1;
            _choices.put(groupIds[i], checked[i] ? 1 : 0);
        }
        _preferenceCenter = new AlertDialog.Builder(activity)
                .setTitle("Privacy preferences")
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> {
                    _choices.put(groupIds[which], isChecked ? 1 : 0);
                    Fire(eventListener -> eventListener.onPreferenceCenterPurposeConsentChanged(groupIds[which], isChecked ? 1 : 0));
                })
                .setPositiveButton("Allow All", (dialog, which) -> Choose("Preference Center - Allow All", OTEventListener::onPreferenceCenterAcceptAll))
                .setNegativeButton("Reject All", (dialog, which) -> Choose("Preference Center - Reject All", OTEventListener::onPreferenceCenterRejectAll))
                .setNeutralButton("Confirm Choices", (dialog, which) -> Choose("Preference Center - Confirm", OTEventListener::onPreferenceCenterConfirmChoices))
                .create();
        _preferenceCenter.setOnDismissListener(dialog -> {
            _preferenceCenter = null;
            Fire(OTEventListener::onHidePreferenceCenter);
            Dismissed();
        });
        _preferenceCenter.show();
        Fire(eventListener -> eventListener.onShowPreferenceCenter(reason));
    }

    /** Shows the banner (uiType 0) or the preference center while the user has not chosen yet. */
    public void setupUI(AppCompatActivity activity, int uiType) {
        if (!shouldShowBanner()) {
            return;
        }
        if (uiType == 0) {
            showBannerUI(activity);
        } else {
            showPreferenceCenterUI(activity);
        }
    }
}
