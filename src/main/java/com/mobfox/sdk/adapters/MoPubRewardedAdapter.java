/*
 * Adapts a MobFox interstitial to MoPub's rewarded-video custom event. MoPub first calls
 * checkAndInitializeSdk and then loadWithSdkInitialized. The load checks the "invh" server extra
 * and copies targeting values from the local extras into MobfoxSDK's static setters. It then
 * creates and loads an interstitial whose listener forwards each MobFox event to
 * MoPubRewardedVideoManager. The shared rewardedAd field links the steps: the load sets it,
 * hasVideoAvailable and showVideo read it, and onInvalidate releases it and sets it to null.
 */
package com.mobfox.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobfox.android.MobfoxSDK;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

/**
 * Bridges a MobFox interstitial into MoPub's rewarded-video lifecycle. Every event is reported
 * under this adapter class and the "Mobfox" network id.
 */
public class MoPubRewardedAdapter extends CustomEventRewardedVideo {
    /**
     * Log tag for every message here; it is also passed to MoPubUtils.setAdReport.
     */
    static final String TAG = "MobfoxSDK";
    static final String REWARDED_FACILITY = "MoPubRewardedAdapter";
    static final String MOBFOX_NETWORK_ID = "Mobfox";

    /**
     * Holds the application context after checkAndInitializeSdk, then is replaced by the activity
     * passed to the load.
     */
    Context context;
    /**
     * Taken from the "invh" server extra; if it is missing or empty, the load stops with
     * ADAPTER_CONFIGURATION_ERROR.
     */
    String invh;
    /**
     * Stays empty unless the "mopub-intent-ad-report" local extra is present and non-null, in
     * which case it holds that value's toString().
     */
    String adReport="";

    /**
     * Returns true unconditionally, so MoPub always goes on to loadWithSdkInitialized.
     */
    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        context = launcherActivity.getApplicationContext();
        MobfoxSDK.init(context);
        return true;
    }

    /**
     * Each early return reports a load failure, so MoPub always gets either a load callback or a
     * failure for every request.
     */
    @Override
    protected void loadWithSdkInitialized(@NonNull Activity context, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        Log.i(TAG, "MobFox MoPub Adapter >> loadRewarded");
        try {
            // Below API 19 it reports NETWORK_NO_FILL directly, bypassing tryReportError, so no
            // error line is logged.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubRewardedAdapter.class, MOBFOX_NETWORK_ID, MoPubErrorCode.NETWORK_NO_FILL);
                return;
            }

            if (context == null) {
                tryReportError(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            // Initialises again, this time with the activity supplied for this load.
            MobfoxSDK.init(context);
            this.context = context;

            if (serverExtras == null || !serverExtras.containsKey("invh") || serverExtras.get("invh").isEmpty()) {
                tryReportError(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            } else {
                invh = serverExtras.get("invh");
            }
            if(localExtras.containsKey("mopub-intent-ad-report") && localExtras.get("mopub-intent-ad-report")!=null) adReport = localExtras.get("mopub-intent-ad-report").toString();
            // Consent handling runs before targeting is set and before the interstitial is
            // created.
            MoPubUtils.handleGDPR(context);

            Location location = null;
            if (localExtras != null) {
                // Each value is cast to String; a value of another type throws ClassCastException,
                // which the outer catch reports as ADAPTER_CONFIGURATION_ERROR.
                if (localExtras.containsKey("demo_age")) {
                    String demo_age = (String) localExtras.get("demo_age");
                    MobfoxSDK.setDemoAge(demo_age);
                }
                if (localExtras.containsKey("demo_gender")) {
                    String demo_gender = (String) localExtras.get("demo_gender");
                    MobfoxSDK.setDemoGender(demo_gender);
                }
                if (localExtras.containsKey("keywords")) {
                    String demo_keywords = (String) localExtras.get("keywords");
                    MobfoxSDK.setDemoKeywords(demo_keywords);
                }
                // Only latitude and longitude are passed on from the Location.
                if (localExtras.containsKey("location")) {
                    location = (Location) localExtras.get("location");
                    MobfoxSDK.setLatitude(location.getLatitude());
                    MobfoxSDK.setLongitude(location.getLongitude());
                }
            }

            // Maps MobFox interstitial events onto MoPub rewarded events. Load failures are always
            // reported as INTERNAL_ERROR, whatever the error text.
            rewardedAd = MobfoxSDK.createInterstitial(context, invh, new MobfoxSDK.MFXInterstitialListener() {
                @Override
                public void onInterstitialLoaded(MobfoxSDK.MFXInterstitial mfxInterstitial) {
                    Log.i(TAG, "MobFox MoPub Adapter >> loaded");
                    MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MoPubRewardedAdapter.class, MOBFOX_NETWORK_ID);
                }

                @Override
                public void onInterstitialLoadFailed(MobfoxSDK.MFXInterstitial mfxInterstitial, String error) {
                    tryReportError(MoPubErrorCode.INTERNAL_ERROR);
                }

                @Override
                public void onInterstitialShown(MobfoxSDK.MFXInterstitial mfxInterstitial) {
                    Log.i(TAG, "MobFox MoPub Adapter >> shown");
                    MoPubRewardedVideoManager.onRewardedVideoStarted(MoPubRewardedAdapter.class, MOBFOX_NETWORK_ID);
                }

                @Override
                public void onInterstitialClosed(MobfoxSDK.MFXInterstitial mfxInterstitial) {
                    Log.i(TAG, "MobFox MoPub Adapter >> closed");
                    MoPubRewardedVideoManager.onRewardedVideoClosed(MoPubRewardedAdapter.class, MOBFOX_NETWORK_ID);
                }

                // The reward is granted only when playback finishes, with an empty label and an
                // amount of 1.
                @Override
                public void onInterstitialFinished(MobfoxSDK.MFXInterstitial mfxInterstitial) {
                    Log.i(TAG, "MobFox MoPub Adapter >> finished");
                    MoPubRewardedVideoManager.onRewardedVideoCompleted(MoPubRewardedAdapter.class, MOBFOX_NETWORK_ID, MoPubReward.success("", 1));
                }

                @Override
                public void onInterstitialClicked(MobfoxSDK.MFXInterstitial mfxInterstitial, String uri) {
                    Log.i(TAG, "MobFox MoPub Adapter >> clicked");
                    MoPubRewardedVideoManager.onRewardedVideoClicked(MoPubRewardedAdapter.class, MOBFOX_NETWORK_ID);
                }
            });
            // For example, "0.5" sets a floor of 0.5f, while "abc" fails to parse and the load
            // continues without a floor.
            if (localExtras != null && localExtras.containsKey("r_floor")) {
                String pFloor = (String) localExtras.get("r_floor");
                if(pFloor!=null && pFloor.length()>0) {
                    try {
                        float fFloor = Float.valueOf(pFloor);
                        MobfoxSDK.setInterstitialFloorPrice(rewardedAd, fFloor);
                    }catch (NumberFormatException e){}
                }
            }
            // The adapter name is set before loadInterstitial, so it applies to this request.
            MobfoxSDK.setInterstitialAdapterName(rewardedAd,"mopub");
            MobfoxSDK.loadInterstitial(rewardedAd);
            MoPubUtils.setAdReport(TAG,localExtras);
        }catch (Exception ex){
            Log.i(TAG, "MobFox MoPub Adapter >> error "+ex.getLocalizedMessage());
            tryReportError(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Non-null from creation in the load until onInvalidate.
     */
    protected MobfoxSDK.MFXInterstitial rewardedAd;

    /**
     * Depends only on whether the object exists, not on a received load-success callback.
     */
    @Override
    protected boolean hasVideoAvailable() {
        if (rewardedAd != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void showVideo() {
        Log.i(TAG, "MobFox MoPub Adapter >> showVideo");
        // When no ad exists, for example after onInvalidate, the call does nothing.
        if (rewardedAd != null) {
            MobfoxSDK.showInterstitial(rewardedAd);
        }
    }

    @Override
    protected void onInvalidate() {
        Log.i(TAG, "MobFox MoPub Adapter >> onInvalidate");
        // Clearing the reference makes later hasVideoAvailable calls return false and showVideo
        // calls do nothing.
        if (rewardedAd != null) {
            MobfoxSDK.releaseInterstitial(rewardedAd);
            rewardedAd = null;
        }
    }

    /**
     * Logs the code at error level and then reports it to MoPub as a load failure.
     */
    private void tryReportError(final MoPubErrorCode errorCode) {
        Log.e(TAG, "MobFox MoPub Adapter >> error " + errorCode.toString());
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubRewardedAdapter.class, MOBFOX_NETWORK_ID, errorCode);
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return MOBFOX_NETWORK_ID;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }
}
