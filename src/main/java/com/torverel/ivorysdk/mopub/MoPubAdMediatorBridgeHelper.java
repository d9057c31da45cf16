/*
 * Connects the engine's ad mediation layer to the MoPub SDK for banners, interstitials and
 * rewarded videos. Initialize waits until the GDPR status is known, then starts each advanced
 * bidder network SDK and records it in _loadingAdvancedBidders. Every network's completion
 * callback is routed on the main thread to OnAdvancedBidderInitialized, which waits for the
 * pending list to empty, then builds a MoPub SdkConfiguration from manifest meta-data and starts
 * MoPub. FinishSDKInitialization then hooks activity lifecycle, Amazon registration and the
 * rewarded listener before reporting success. Ad objects created by the load methods are keys in
 * _moPubBidderHelpers, so the MoPub listener callbacks below can reach their bidder helper before
 * telling the base class.
 */
package com.torverel.ivorysdk.mopub;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;
import com.inmobi.sdk.InMobiSdk;
import com.torverel.ivorysdk.core.AdMediatorBidderHelper;
import com.torverel.ivorysdk.core.AdMediatorBridgeHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.logging.MoPubLogger;
import com.mopub.mobileads.FyberAdapterConfiguration;
import com.mopub.mobileads.InMobiAdapterConfiguration;
import com.mopub.mobileads.IronSourceAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubRewardedAds;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.SmaatoAdapterConfiguration;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.verizon.ads.VASAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class MoPubAdMediatorBridgeHelper extends AdMediatorBridgeHelper implements MoPubView.BannerAdListener, MoPubInterstitial.InterstitialAdListener, MoPubRewardedAdListener, MoPubLogger
{
    // CONSTANTS

    private static final String LOG_TAG = "ivorysdk_mopub";

    // CLASS FIELDS

    private HashMap<Object, AdMediatorBidderHelper> _moPubBidderHelpers = new HashMap<>();
    /**
     * Names of network SDKs whose init callback has not yet arrived. OnAdvancedBidderInitialized
     * removes a name per callback and starts MoPub once the list is empty. Each name is added
     * before its init call, so a callback that fires at once still finds its entry.
     */
    private ArrayList<String> _loadingAdvancedBidders = new ArrayList<>();

    // CLASS PRIVATE METHODS

    private void InitializeAdvancedBidderAdNetworks(@NonNull Activity activity, @NonNull String mopubAppId)
    {
        // Each network block runs only when TrySettingAdNetworkInitialized returns true for its
        // name. The string pushed into _loadingAdvancedBidders must match the one passed back from
        // the callback, or the list never empties and MoPub is never started.
        if (TrySettingAdNetworkInitialized("AppLovin"))
        {
            _loadingAdvancedBidders.add("AppLovin");
            // The AppLovin callback may come on any thread. Running OnAdvancedBidderInitialized
            // directly when already on the main looper, and posting it otherwise, keeps the
            // pending list and the MoPub start on the main thread.
            AppLovinSdk.initializeSdk(activity, (AppLovinSdkConfiguration configuration) -> {
                if (Thread.currentThread() == Looper.getMainLooper().getThread())
                {
                    OnAdvancedBidderInitialized("AppLovin", mopubAppId);
                }
                else
                {
                    activity.runOnUiThread(() -> OnAdvancedBidderInitialized("AppLovin", mopubAppId));
                }
            });
        }

        // When Audience Network reports it is already initialized, the block is skipped. No name
        // is added, so the MoPub start is not held waiting for a callback that would never be
        // registered.
        if (TrySettingAdNetworkInitialized("FacebookAudienceNetwork") && !AudienceNetworkAds.isInitialized(activity))
        {
            _loadingAdvancedBidders.add("FacebookAudienceNetwork");
            AudienceNetworkAds.buildInitSettings(activity)
                    .withInitListener((AudienceNetworkAds.InitResult initResult) -> {
                        if (Thread.currentThread() == Looper.getMainLooper().getThread())
                        {
                            OnAdvancedBidderInitialized("FacebookAudienceNetwork", mopubAppId);
                        }
                        else
                        {
                            activity.runOnUiThread(() -> OnAdvancedBidderInitialized("FacebookAudienceNetwork", mopubAppId));
                        }
                    })
                    .initialize();
        }

        if (TrySettingAdNetworkInitialized("InMobi"))
        {
            // The account id comes from the application's manifest meta-data. A missing key leaves
            // it null, and InMobi is then neither initialized nor added to the pending list.
            String inMobiAccountId = null;
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Object value = ai.metaData.get("InMobiAccountId");

                if (value != null) {
                    inMobiAccountId = value.toString();
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            if (inMobiAccountId != null && !inMobiAccountId.isEmpty())
            {
                JSONObject consentObj = null;
                // A consent object is built only for a user who is subject to GDPR and has given
                // consent. In every other case null is passed to InMobiSdk.init below, and
                // updateGDPRConsent is not called.
                if (PlatformHelper.Instance.GetSubjectToGDPRStatus() == PlatformHelper.SubjectToGDPRStatus.SubjectToGDPR && PlatformHelper.Instance.HasGDPRConsent()) {
                    consentObj = new JSONObject();
                    try {
                        consentObj.put("gdpr_consent_available", true);
                        consentObj.put("gdpr", "1");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                    InMobiSdk.updateGDPRConsent(consentObj);
                }

                // The name is added only after an account id was found, so a missing id never
                // blocks the MoPub start.
                _loadingAdvancedBidders.add("InMobi");
                InMobiSdk.init(activity, inMobiAccountId, consentObj, initError -> {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread())
                    {
                        OnAdvancedBidderInitialized("InMobi", mopubAppId);
                    }
                    else
                    {
                        activity.runOnUiThread(() -> OnAdvancedBidderInitialized("InMobi", mopubAppId));
                    }
                });
            }
        }

        if (TrySettingAdNetworkInitialized("Tapjoy"))
        {
            String tapjoyKey = null;
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Object value = ai.metaData.get("TapjoySDKKey");

                if (value != null) {
                    tapjoyKey = value.toString();
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            if (tapjoyKey != null && !tapjoyKey.isEmpty())
            {
                _loadingAdvancedBidders.add("Tapjoy");

                Hashtable<String, Object> connectFlags = new Hashtable<>();
                // Tapjoy's own logging follows the engine log level: it is on only for
                // LogLevel.All.
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", PlatformHelper.Instance.GetLogLevel() == PlatformHelper.LogLevel.All);

                TJConnectListener tjListener = new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        if (Thread.currentThread() == Looper.getMainLooper().getThread())
                        {
                            OnAdvancedBidderInitialized("Tapjoy", mopubAppId);
                        }
                        else
                        {
                            activity.runOnUiThread(() -> OnAdvancedBidderInitialized("Tapjoy", mopubAppId));
                        }
                    }
                    @Override
                    public void onConnectFailure() {
                        if (Thread.currentThread() == Looper.getMainLooper().getThread())
                        {
                            OnAdvancedBidderInitialized("Tapjoy", mopubAppId);
                        }
                        else
                        {
                            activity.runOnUiThread(() -> OnAdvancedBidderInitialized("Tapjoy", mopubAppId));
                        }
                    }
                };

                Tapjoy.connect(activity, tapjoyKey, connectFlags, tjListener);
            }
        }

        // Verizon is started unconditionally when its site id is present. It is not gated by
        // TrySettingAdNetworkInitialized and not added to the pending list, so the MoPub start
        // never waits for it.
        String verizonSiteId = null;
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get("VerizonSiteId");

            if (value != null) {
                verizonSiteId = value.toString();
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        if (verizonSiteId != null && !verizonSiteId.isEmpty())
        {
            VASAds.initialize(activity.getApplication(), verizonSiteId);
        }

        // if there aren't any advanced bidders, just continue
        if (_loadingAdvancedBidders.size() == 0)
        {
            // A null name matches nothing in the list, so only the empty check runs. For example,
            // with no AppLovin, Audience Network, InMobi or Tapjoy setup, MoPub is configured and
            // started straight away.
            OnAdvancedBidderInitialized(null, mopubAppId);
        }
    }

    /**
     * Removes one finished network from the pending list. Once nothing is pending, it builds the
     * MoPub configuration with every mediated network whose manifest key is set, then starts MoPub
     * on the main thread. FinishSDKInitialization or OnSDKInitializeFailedNative reports the
     * outcome.
     */
    private void OnAdvancedBidderInitialized(@Nullable String bidderName, @NonNull String mopubAppId)
    {
        // remove(Object) drops only the first matching name. Each network is added at most once
        // per InitializeAdvancedBidderAdNetworks call, so one callback clears it.
        if (_loadingAdvancedBidders.contains(bidderName))
        {
            _loadingAdvancedBidders.remove(bidderName);
        }

        if (_loadingAdvancedBidders.size() == 0)
        {
            // The activity is fetched fresh from PlatformHelper rather than taken from Initialize.
            // It is used to read manifest meta-data and to start MoPub.
            Activity activity = PlatformHelper.Instance.GetActivity();

            // build the MoPub SDK configuration with the mediated networks
            SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(mopubAppId);

            // With full logging, this object is registered as a MoPub logger, and the SDK
            // configuration also asks for DEBUG output.
            if (PlatformHelper.Instance.GetLogLevel() == PlatformHelper.LogLevel.All)
            {
                ListenToLogs();
                configBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG);
            }

            // Each mediated network below follows one pattern. Its manifest key is read, and only
            // when that key is non-empty is the adapter class name registered as an additional
            // network. The same name is used as the key for its configuration map, whose parameter
            // name differs per adapter.
            if (TrySettingAdNetworkInitialized("AmazonMobileAdNetwork"))
            {
                String amanAppKey = null;
                try {
                    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    Object value = ai.metaData.get("AMANAppKey");

                    if (value != null) {
                        amanAppKey = value.toString();
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    Log.e(LOG_TAG, e.getMessage());
                }

                if (amanAppKey != null && !amanAppKey.isEmpty())
                {
                    Map<String, String> amanConfig = new HashMap<>();
                    amanConfig.put("appKey", amanAppKey);
                    configBuilder.withAdditionalNetwork("com.mopub.mobileads.AMANAdapterConfiguration");
                    configBuilder.withMediatedNetworkConfiguration("com.mopub.mobileads.AMANAdapterConfiguration", amanConfig);
                }
            }

            if (TrySettingAdNetworkInitialized("Fyber"))
            {
                String fyberAppId = null;
                try {
                    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    Object value = ai.metaData.get("FyberAppId");

                    if (value != null) {
                        fyberAppId = value.toString();
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    Log.e(LOG_TAG, e.getMessage());
                }

                if (fyberAppId != null && !fyberAppId.isEmpty())
                {
                    Map<String, String> fyberConfig = new HashMap<>();
                    fyberConfig.put("appID", fyberAppId);
                    configBuilder.withAdditionalNetwork(FyberAdapterConfiguration.class.getName());
                    configBuilder.withMediatedNetworkConfiguration(FyberAdapterConfiguration.class.getName(), fyberConfig);
                }
            }

            // The InMobi adapter is configured whenever an account id exists. This is not gated by
            // TrySettingAdNetworkInitialized here, because that name was already handled in
            // InitializeAdvancedBidderAdNetworks.
            String inMobiAccountId = null;
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Object value = ai.metaData.get("InMobiAccountId");

                if (value != null) {
                    inMobiAccountId = value.toString();
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            if (inMobiAccountId != null && !inMobiAccountId.isEmpty())
            {
                Map<String, String> inMobiConfig = new HashMap<>();
                inMobiConfig.put("accountid", inMobiAccountId);
                configBuilder.withAdditionalNetwork(InMobiAdapterConfiguration.class.getName());
                configBuilder.withMediatedNetworkConfiguration(InMobiAdapterConfiguration.class.getName(), inMobiConfig);
            }

            if (TrySettingAdNetworkInitialized("IronSource"))
            {
                String ironSourceAppKey = null;
                try {
                    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    Object value = ai.metaData.get("IronSourceAppKey");

                    if (value != null) {
                        ironSourceAppKey = value.toString();
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    Log.e(LOG_TAG, e.getMessage());
                }

                if (ironSourceAppKey != null && !ironSourceAppKey.isEmpty())
                {
                    Map<String, String> ironSourceConfig = new HashMap<>();
                    ironSourceConfig.put("applicationKey", ironSourceAppKey);
                    configBuilder.withAdditionalNetwork(IronSourceAdapterConfiguration.class.getName());
                    configBuilder.withMediatedNetworkConfiguration(IronSourceAdapterConfiguration.class.getName(), ironSourceConfig);
                }
            }

            if (TrySettingAdNetworkInitialized("Smaato"))
            {
                String smaatoPublisherId = null;
                try {
                    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    Object value = ai.metaData.get("SmaatoPublisherId");

                    if (value != null) {
                        smaatoPublisherId = value.toString();
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    Log.e(LOG_TAG, e.getMessage());
                }

                if (smaatoPublisherId != null && !smaatoPublisherId.isEmpty())
                {
                    Map<String, String> smaatoConfig = new HashMap<>();
                    smaatoConfig.put("publisherId", smaatoPublisherId);
                    configBuilder.withAdditionalNetwork(SmaatoAdapterConfiguration.class.getName());
                    configBuilder.withMediatedNetworkConfiguration(SmaatoAdapterConfiguration.class.getName(), smaatoConfig);
                }
            }

            if (TrySettingAdNetworkInitialized("SnapAudienceNetwork"))
            {
                String snapAppId = null;
                try {
                    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    Object value = ai.metaData.get("SAKAppId");

                    if (value != null) {
                        snapAppId = value.toString();
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    Log.e(LOG_TAG, e.getMessage());
                }

                if (snapAppId != null && !snapAppId.isEmpty())
                {
                    Map<String, String> snapConfig = new HashMap<>();
                    snapConfig.put("appId", snapAppId);
                    configBuilder.withAdditionalNetwork("com.mopub.mobileads.SnapAdapterConfiguration");
                    configBuilder.withMediatedNetworkConfiguration("com.mopub.mobileads.SnapAdapterConfiguration", snapConfig);
                }
            }

            // MoPub.initializeSdk is called directly on the main thread. Otherwise the call is
            // posted to the UI thread, where a live, non-finishing activity is fetched again
            // before use.
            if (Thread.currentThread() == Looper.getMainLooper().getThread())
            {
                MoPub.initializeSdk(activity, configBuilder.build(), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        // MoPub.isSdkInitialized tells a real success apart from a
                        // finished-but-failed init. Only success goes on to
                        // FinishSDKInitialization.
                        if (MoPub.isSdkInitialized())
                        {
                            FinishSDKInitialization();
                        }
                        else
                        {
                            OnSDKInitializeFailedNative("Mopub failed to initialize. This should never happen.");
                        }
                    }
                });
            }
            else
            {
                // The configuration is built before posting, so the runnable captures one
                // effectively final value.
                SdkConfiguration config = configBuilder.build();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Activity activity = PlatformHelper.Instance.GetActivity();
                        if (activity != null && !activity.isFinishing())
                        {
                            MoPub.initializeSdk(activity, config, new SdkInitializationListener() {
                                @Override
                                public void onInitializationFinished() {
                                    if (MoPub.isSdkInitialized())
                                    {
                                        FinishSDKInitialization();
                                    }
                                    else
                                    {
                                        OnSDKInitializeFailedNative("Mopub failed to initialize. This should never happen.");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    // AD MEDIATOR BRIDGE HELPER METHODS

    @Override
    protected boolean Initialize(@NonNull Activity activity, @NonNull String mopubAppId)
    {
        // Consent values read later by the InMobi and Amazon setup come from PlatformHelper. When
        // the GDPR status is still initializing, network startup is deferred to a one-time
        // listener for PLATFORM_GDPR_StatusInitialized. The method always returns true at once;
        // the real outcome is reported later through OnSDKInitializedNative or
        // OnSDKInitializeFailedNative.
        if (PlatformHelper.Instance.GetSubjectToGDPRStatus() == PlatformHelper.SubjectToGDPRStatus.Initializing)
        {
            Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.PLATFORM_GDPR_StatusInitialized, new Ivory_Java.OneTimeListener() {
                @Override public void invoke(@NonNull String eventName, @NonNull String eventData)
                {
                    InitializeAdvancedBidderAdNetworks(activity, mopubAppId);
                }
            });
        }
        else
        {
            InitializeAdvancedBidderAdNetworks(activity, mopubAppId);
        }

        return true;
    }

    /**
     * Runs after MoPub reports a successful init. Every step, including the final success report,
     * depends on PlatformHelper holding an activity that is not finishing.
     */
    private void FinishSDKInitialization()
    {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity != null && !activity.isFinishing())
        {
            // Registered on the Application, so every activity event from now on is forwarded to
            // the matching MoPub lifecycle call. Saving instance state has no MoPub counterpart,
            // so that callback is empty.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    MoPub.onCreate(activity);
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    MoPub.onStart(activity);
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    MoPub.onResume(activity);
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                    MoPub.onPause(activity);
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    MoPub.onStop(activity);
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    MoPub.onDestroy(activity);
                }
            });

            // 1 only for SubjectToGDPR, and 0 for any other status.
            int gdprSubjectStatus = PlatformHelper.Instance.GetSubjectToGDPRStatus() == PlatformHelper.SubjectToGDPRStatus.SubjectToGDPR ? 1 : 0;
            boolean gdprConsent = PlatformHelper.Instance.HasGDPRConsent();

            if (TrySettingAdNetworkInitialized("AmazonPublisherServices"))
            {
                String amazonAppKey = null;
                try {
                    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    Object value = ai.metaData.get("APSApplicationId");

                    if (value != null)
                    {
                        amazonAppKey = value.toString();
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Log.e(LOG_TAG, e.getMessage());
                }

                if (amazonAppKey != null && !amazonAppKey.isEmpty())
                {
                    // Registers the Amazon app key with the application context and makes MoPub
                    // the MRAID renderer for Amazon ads.
                    AdRegistration.getInstance(amazonAppKey, activity.getApplicationContext());
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);

                    // Consent is set only for users subject to GDPR. Granted consent maps to
                    // EXPLICIT_YES; otherwise the status is UNKNOWN, not an explicit refusal.
                    if (gdprSubjectStatus != 0)
                    {
                        AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.MOPUB_CMP);
                        AdRegistration.setConsentStatus(gdprConsent ? AdRegistration.ConsentStatus.EXPLICIT_YES : AdRegistration.ConsentStatus.UNKNOWN);
                    }
                }
            }

            // The rewarded listener is attached only here, so rewarded callbacks reach this object
            // only after initialization has finished.
            MoPubRewardedAds.setRewardedAdListener(this);

            // initialization is finished
            OnSDKInitializedNative();
        }
    }

    /**
     * Creates a MoPubView sized in pixels and listened to by this object, then starts its load.
     * The view is also the ad object the base class passes back to Reload, Unload and the listener
     * callbacks.
     */
    @Override
    protected View LoadBanner(@NonNull Activity activity, @NonNull String adUnitId, float dpWidth, float dpHeight, String bidderName, JSONObject bidDataJson)
    {
        MoPubView moPubView = new MoPubView(activity);
        moPubView.setAdUnitId(adUnitId);

        // The dp size is converted with the cached display density, and the cast truncates. For
        // example, 320x50 dp at density 2.0 gives 640x100 px, and at 1.5 gives 480x75 px.
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams((int)(dpWidth * _displayDensity), (int)(dpHeight * _displayDensity));
        adLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        moPubView.setLayoutParams(adLayoutParams);
        moPubView.setBannerAdListener(this);

        // For an Amazon bid, the APS helper is built from the bid's width, height and slotUUID,
        // and the request goes through bidderHelper.LoadBidderAd. moPubView.loadAd is called only
        // when the bid JSON lacks one of those fields.
        if (bidderName != null && bidderName.equals("AmazonPublisherServices") && bidDataJson != null)
        {
            APSMoPubBannerBidderHelper bidderHelper;

            try
            {
                bidderHelper = new APSMoPubBannerBidderHelper(moPubView, bidDataJson.getInt("width"), bidDataJson.getInt("height"), bidDataJson.getString("slotUUID"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // fall back to loading the MoPubView without the bidder
                moPubView.loadAd();
                return moPubView;
            }

            bidderHelper.LoadBidderAd();
            // The helper is keyed by the ad object so that the listener callbacks can find it.
            // The entry is removed when the ad is unloaded.
            _moPubBidderHelpers.put(moPubView, bidderHelper);
            return moPubView;
        }
        else if (Ivory_Java.Instance.Debug.IsEnabled())
        {
            // With debug enabled, a plain MoPub helper is attached so RefreshDebugKeywords can set
            // keywords on it and the load callbacks reach it. The view still loads normally below.
            MoPubBannerBidderHelper bidderHelper = new MoPubBannerBidderHelper(moPubView);
            _moPubBidderHelpers.put(moPubView, bidderHelper);
        }

        moPubView.loadAd();
        return moPubView;
    }

    @Override
    protected boolean ReloadBanner(@NonNull View adObject)
    {
        ((MoPubView)adObject).loadAd();
        // Reuses the same view, listener and any helper entry. The result is always true.
        return true;
    }

    @Override
    protected void UnloadBanner(@NonNull View adObject)
    {
        ((MoPubView)adObject).destroy();
        // Dropping the entry keeps destroyed views out of the listener lookups and out of
        // RefreshDebugKeywords.
        _moPubBidderHelpers.remove(adObject);
    }

    @Override
    public Object LoadInterstitial(@NonNull Activity activity, @NonNull String adUnitId, String bidderName, JSONObject bidDataJson)
    {
        // The listener is set before any load call, so no load result is missed.
        MoPubInterstitial moPubInterstitial = new MoPubInterstitial(activity, adUnitId);
        moPubInterstitial.setInterstitialAdListener(this);

        // the requested bidder name being null means it is not a bidder ad
        if (bidderName != null && bidderName.equals("AmazonPublisherServices") && bidDataJson != null)
        {
            APSMoPubInterstitialBidderHelper aps_bidderHelper;

            try
            {
                // isVideo defaults to false when absent. A missing slotUUID throws and takes the
                // fallback path.
                aps_bidderHelper = new APSMoPubInterstitialBidderHelper(moPubInterstitial, bidDataJson.optBoolean("isVideo", false), bidDataJson.getString("slotUUID"));
            } catch (JSONException e) {
                e.printStackTrace();
                // fall back to loading the MoPubInterstitial without the bidder
                moPubInterstitial.load();
                return moPubInterstitial;
            }

            aps_bidderHelper.LoadBidderAd();
            // Same keying as banners, so onInterstitialLoaded and onInterstitialFailed can find
            // this helper.
            _moPubBidderHelpers.put(moPubInterstitial, aps_bidderHelper);
            return moPubInterstitial;
        }
        else if (Ivory_Java.Instance.Debug.IsEnabled())
        {
            MoPubInterstitialBidderHelper bidderHelper = new MoPubInterstitialBidderHelper(moPubInterstitial);
            _moPubBidderHelpers.put(moPubInterstitial, bidderHelper);
        }

        moPubInterstitial.load();
        return moPubInterstitial;
    }

    @Override
    public boolean ReloadInterstitial(@NonNull Object adObject)
    {
        ((MoPubInterstitial)adObject).load();
        // Reloads the same MoPubInterstitial, so its listener and helper entry stay in place. The
        // result is always true.
        return true;
    }

    @Override
    public void UnloadInterstitial(@NonNull Object adObject)
    {
        ((MoPubInterstitial)adObject).destroy();
        // Removing the entry after destroy stops the listener lookups and keyword refreshes from
        // reaching a dead interstitial.
        _moPubBidderHelpers.remove(adObject);
    }

    @Override
    public boolean ShowInterstitial(@NonNull Object adObject)
    {
        MoPubInterstitial moPubInterstitial = (MoPubInterstitial)adObject;
        // Showing is attempted only when MoPub reports the ad ready; otherwise false is returned
        // and nothing is shown.
        if (moPubInterstitial.isReady())
        {
            moPubInterstitial.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean IsInterstitialLoaded(@NonNull Object adObject)
    {
        return ((MoPubInterstitial)adObject).isReady();
    }

    @Override
    public Object LoadRewardedVideo(@NonNull String adUnitId)
    {
        MoPubRewardedAds.loadRewardedAd(adUnitId);
        return adUnitId;
    }

    @Override
    public boolean ReloadRewardedVideo(@NonNull Object adObject)
    {
        String adUnitId = (String)adObject;

        MoPubRewardedAds.loadRewardedAd(adUnitId);
        // Unlike the first load, a reload reports the loading state to the native side itself.
        OnRewardedVideoLoadingNative(adUnitId);

        return true;
    }

    @Override
    public void UnloadRewardedVideo(@NonNull Object adObject)
    {
        // Rewarded ads hold no per-object state in this class, so there is no helper entry to
        // remove.
        String adUnitId = (String)adObject;
    }

    @Override
    public boolean ShowRewardedVideo(@NonNull Object adObject)
    {
        String adUnitId = (String)adObject;
        // Returns false without showing when MoPub has no ad ready for this unit.
        if (MoPubRewardedAds.hasRewardedAd(adUnitId))
        {
            MoPubRewardedAds.showRewardedAd(adUnitId);
            return true;
        }
        return false;
    }

    @Override
    public boolean IsRewardedVideoLoaded(@NonNull Object adObject)
    {
        String adUnitId = (String)adObject;
        return MoPubRewardedAds.hasRewardedAd(adUnitId);
    }

    // MOPUB BANNER AD LISTENER

    @Override
    public void onBannerLoaded(MoPubView moPubView)
    {
        // Any bidder helper is told about the load before the base class is.
        AdMediatorBidderHelper bidderHelper = _moPubBidderHelpers.get(moPubView);
        if (bidderHelper != null)
        {
            bidderHelper.OnMediatorAdLoaded();
        }

        OnBannerLoaded(moPubView);
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode)
    {
        // The error code is turned into a string once and passed to both the helper and the base
        // class.
        String errorCodeString = errorCode.toString();

        AdMediatorBidderHelper bidderHelper = _moPubBidderHelpers.get(moPubView);
        if (bidderHelper != null)
        {
            bidderHelper.OnMediatorAdLoadFailed(errorCodeString);
        }

        OnBannerLoadFailed(moPubView, errorCodeString);
    }

    @Override
    public void onBannerClicked(MoPubView moPubView)
    {
        // MoPub's banner click is reported to the base class as a modal click.
        OnBannerModalClicked(moPubView);
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
        // Expand and collapse map to the base class's modal shown and hidden events.
        OnBannerModalShown(moPubView);
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {
        OnBannerModalHidden(moPubView);
    }

    // MOPUB INTERSTITIAL AD LISTENER

    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial)
    {
        // Same order as banners: the helper first, then the base class.
        AdMediatorBidderHelper bidderHelper = _moPubBidderHelpers.get(moPubInterstitial);
        if (bidderHelper != null)
        {
            bidderHelper.OnMediatorAdLoaded();
        }
        OnInterstitialLoaded(moPubInterstitial);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode errorCode)
    {
        AdMediatorBidderHelper bidderHelper = _moPubBidderHelpers.get(moPubInterstitial);
        if (bidderHelper != null)
        {
            bidderHelper.OnMediatorAdLoadFailed(errorCode.toString());
        }
        OnInterstitialLoadFailed(moPubInterstitial, errorCode.toString());
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial)
    {
        // MoPub gives a single shown event, so the will-show and shown notifications are fired
        // back to back.
        OnInterstitialWillShow(moPubInterstitial);
        OnInterstitialShown(moPubInterstitial);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial)
    {
        OnInterstitialClicked(moPubInterstitial);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial)
    {
        // A single dismiss event likewise produces both will-hide and hidden, in that order.
        OnInterstitialWillHide(moPubInterstitial);
        OnInterstitialHidden(moPubInterstitial);
    }

    // MOPUB REWARDED VIDEO AD LISTENER

    @Override
    public void onRewardedAdLoadSuccess(@NonNull String adUnitId) {
        OnRewardedVideoLoadedNative(adUnitId);
    }

    @Override
    public void onRewardedAdLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        OnRewardedVideoLoadFailedNative(adUnitId, errorCode.toString());
    }

    @Override
    public void onRewardedAdStarted(@NonNull String adUnitId) {
        // A started rewarded ad counts as both about to show and shown.
        OnRewardedVideoWillShowNative(adUnitId);
        OnRewardedVideoShownNative(adUnitId);
    }

    @Override
    public void onRewardedAdShowError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        // Play failures carry the MoPub error code as a string.
        OnRewardedVideoPlayFailedNative(adUnitId, errorCode.toString());
    }

    @Override
    public void onRewardedAdClicked(@NonNull String adUnitId) {
        OnRewardedVideoClickedNative(adUnitId);
    }

    @Override
    public void onRewardedAdClosed(@NonNull String adUnitId) {
        OnRewardedVideoWillHideNative(adUnitId);
        OnRewardedVideoHiddenNative(adUnitId);
    }

    @Override
    public void onRewardedAdCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        try
        {
            // The reward becomes JSON such as {"label":"coins","amount":10}. The same payload is
            // sent for every ad unit id in the set. A JSONException means no ad unit is rewarded.
            JSONObject rewardObject = new JSONObject();
            rewardObject.put("label", reward.getLabel());
            rewardObject.put("amount", reward.getAmount());

            for (String adUnitId : adUnitIds)
            {
                OnRewardedVideoRewardedNative(adUnitId, rewardObject.toString());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // MOPUB LOGGER

    @Override
    public void log(@Nullable String classNameWithId, @Nullable String functionName, @Nullable String identifier, @Nullable String message)
    {
        try {
            // Diagnostics keys use the class name up to the first '$'. For example,
            // "com.x.Loader$2" with function "load" gives "ads.com.x.Loader.load". A null class or
            // function name appears as "null" in the key.
            String className = classNameWithId;
            // strip everything from the '$' on, so diagnostics are grouped by the outer class name
            int instanceSeparator = className != null ? className.indexOf('$') : -1;

            if (instanceSeparator != -1)
            {
                className = className.substring(0, instanceSeparator);
            }

            JSONObject messageJson = new JSONObject();
            messageJson.put("identifier", identifier);
            messageJson.put("message", message);
            Ivory_Java.Instance.Debug.AddDiagnostics("ads." + className + "." + functionName, messageJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The console line keeps the full class name. For example, class "Loader$2", function
        // "load", id "abc" and message "ok" give "[Loader$2][load] [abc] ok". Null parts are
        // skipped.
        String output = "";
        
        // we add [] around the class name and function name
        if (classNameWithId != null)
        {
            output += "[" + classNameWithId + "]";
        }

        if (functionName != null)
        {
            output += "[" + functionName + "]";
        }

        if (identifier != null)
        {
            output += " [" + identifier + "]";
        }

        if (message != null)
        {
            output += " " + message;
        }
        
        PlatformHelper.Instance.LogNative(output);
    }

    // PUBLIC METHODS
    public void RefreshDebugKeywords()
    {
        // Applies the current debug keywords to every live banner and interstitial helper, APS or
        // plain. Rewarded ads have no helper and are not affected.
        String debugKeywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        for (AdMediatorBidderHelper bidderHelper : _moPubBidderHelpers.values())
        {
            bidderHelper.SetKeywords(debugKeywords);
        }
    }

    public void ListenToLogs()
    {
        // Sets MoPub's global log level and adds this object as a logger.
        // OnAdvancedBidderInitialized calls this when the engine log level is All.
        MoPubLog.setLogLevel(MoPubLog.LogLevel.DEBUG);
        MoPubLog.addLogger(this);
    }
}
