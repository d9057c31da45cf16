/*
 * Connects the shared ad-module base class to AppLovin MAX mediation, with optional Amazon
 * Publisher Services bidding for banners and interstitials. LoadConfig stores mute, location and
 * banner color settings that InitializeAppLovinSDK applies later, so config must be loaded before
 * Initialize runs. Initialize waits for the Consents module if needed, sets Meta Audience Network
 * data options from consent, and starts the AppLovin SDK. FinishSDKInitialization then sets up APS
 * and reports readiness to the base. Banner, interstitial and rewarded methods wrap MAX ad objects
 * in reference objects that the base passes back for reload, show, hide and unload, and each ad's
 * paid revenue becomes an impression JSON for the base.
 */
package com.torverel.ivorysdk.max;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.torverel.ivorysdk.core.AdModuleBridgeHelper;
import com.torverel.ivorysdk.core.BannerReference;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MAXAdModuleBridgeHelper extends AdModuleBridgeHelper implements MaxAdRevenueListener {
    /**
     * Defaults used when the config omits a key: audio muted, location off, white banner
     * background. Mute and location are read when the SDK is set up, and the color when each
     * banner is created.
     */
    private boolean _muteAudio = true;
    private boolean _locationCollection = false;
    private int _backgroundColor = Color.WHITE;

    private void InitializeAppLovinSDK(Activity activity, String sdkKey)
    {
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // Verbose SDK logging follows the platform log level and is on only at LogLevel.All.
        sdk.getSettings().setVerboseLogging(PlatformHelper.Instance.GetLogLevel() == PlatformHelper.LogLevel.All);
        sdk.getSettings().setMuted(_muteAudio);
        sdk.getSettings().setLocationCollectionEnabled(_locationCollection);
        sdk.setMediationProvider(AppLovinMediationProvider.MAX);

        // Only when debug is enabled, each DEBUG_KeywordsUpdated event copies the current debug
        // keywords into AppLovin targeting data, with the SDK looked up through the application
        // rather than this activity.
        if (Ivory_Java.Instance.Debug.IsEnabled())
            Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.DEBUG_KeywordsUpdated, (event_name, json) -> {
                AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication())
                        .getTargetingData()
                        .setKeywords(Arrays.asList(Ivory_Java.Instance.Debug.GetDebugKeywords()));
                return false;
            });

        // The consent-driven Meta data options and the user identifier are set only on this
        // first-initialization path; an SDK that is already initialized skips both.
        if (!AppLovinSdk.getInstance(activity).isInitialized()) {
            // With a CPRA consent UI and targeting consent not given, Meta Audience Network gets
            // Limited Data Use with zero country and state codes; in every other case an empty
            // option array is set.
            if (Ivory_Java.Instance.Consents.GetConsentUIType() == Ivory_Java.ConsentUIType.CPRA
                    && Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) != Ivory_Java.ConsentStatus.ConsentGiven) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            } else {
                AdSettings.setDataProcessingOptions(new String[]{});
            }
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                    // Completion runs from the SDK callback, so Initialize returns before ads can
                    // be loaded. A null identifier is stored as the literal text null, so the
                    // consent entry is always set.
                    FinishSDKInitialization();
                    String id = AppLovinSdk.getInstance( activity ).getUserIdentifier();
                    Ivory_Java.Instance.Consents.SetConsentId("max_user_identifier", (id == null ? "null" : id));
                }
            });
        } else {
            FinishSDKInitialization();
        }
    }

    private void FinishSDKInitialization()
    {
        // Uses the platform's current activity, not the one passed to Initialize. If there is none
        // or it is finishing, the method returns before any network is marked initialized and
        // OnInitializedNative is never called.
        Activity activity = PlatformHelper.Instance.GetActivity();
        if(activity == null || activity.isFinishing()){
            return;
        }
        // Registers a lifecycle callback set on the application; every method body in it is empty.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted( @NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed( @NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused( @NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped( @NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState( @NonNull Activity activity,  @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed( @NonNull Activity activity) {
            }
        });
        // APS is configured only when the base call returns true for that network name and the
        // manifest meta-data holds a non-empty APSApplicationId.
        if (TrySettingAdNetworkInitialized("AmazonPublisherServices")) {
            String apsAppId = null;
            try {
                // A missing package entry is logged and leaves apsAppId null, which skips APS
                // setup below. The value is taken with toString, so a numeric meta-data entry is
                // also accepted.
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null)
                {
                    Object appIdObj = ai.metaData.get("APSApplicationId");
                    if (appIdObj != null)
                        apsAppId = appIdObj.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (apsAppId != null && !apsAppId.isEmpty()) {
                AdRegistration.getInstance(apsAppId, activity.getApplicationContext());
                // Tells APS that MAX is the mediating network and allows MRAID 1.0 through 3.0
                // under the custom policy.
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                // APS geolocation follows the same location_collection flag that was given to
                // AppLovin.
                if (_locationCollection)
                    AdRegistration.useGeoLocation(true);
            }
        }
        // AppLovin is marked initialized after APS, and OnInitializedNative is the last step.
        TrySettingAdNetworkInitialized("AppLovin");
        OnInitializedNative();
    }

    @Override
    protected boolean LoadConfig(String nativeConfig)
    {
        // Config keys are parsed only after the base accepts the config; if the base rejects it,
        // stored settings stay unchanged and false is returned.
        if (super.LoadConfig(nativeConfig)) {
            try {
                JSONObject configJson = new JSONObject(nativeConfig);
                // Missing keys keep the current values. A wrongly typed value throws, which ends
                // parsing at that key but keeps the earlier ones, and the method still returns
                // true.
                if (configJson.has("mute_audio"))
                    _muteAudio = configJson.getBoolean("mute_audio");
                if (configJson.has("location_collection"))
                    _locationCollection = configJson.getBoolean("location_collection");
                // Color channels are fractions from 0 to 1; for example {a:1, r:0, g:0, b:0} gives
                // opaque black, 0xFF000000.
                if (configJson.has("banner_background_color")) {
                    JSONObject colorJson = configJson.getJSONObject("banner_background_color");
                    _backgroundColor = ARGBtoColorInt(
                            (float) colorJson.getDouble("a"),
                            (float) colorJson.getDouble("r"),
                            (float) colorJson.getDouble("g"),
                            (float) colorJson.getDouble("b")
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean Initialize(Activity activity, String sdkKey)
    {
        // Missing consents are logged as an error but are not fatal; initialization is deferred
        // instead.
        if (!Ivory_Java.Instance.Consents.IsReady()) {
            Ivory_Java.Instance.Debug.AddError("MAX Initialize is called but Consents modules is not initialized.", true);
        }
        if (!Ivory_Java.Instance.Consents.IsReady()) {
            //subscribe to Consents initialize to wait for Consents module to start.
            Ivory_Java.ListenerWithIdentifier listener = new Ivory_Java.ListenerWithIdentifier() {
                @Override
                public void invoke(String eventName, String eventData) {
                    InitializeAppLovinSDK(activity, sdkKey );
                    Ivory_Java.Instance.Events.RemoveListenersWithIdentifier("max_initialize_wait_consents");
                }
            };
            Ivory_Java.Instance.Events.AddListenerWithIdentifier(Ivory_Java.SystemEvents.CONSENTS_Initialized, "max_initialize_wait_consents", listener);
            Ivory_Java.Instance.Events.AddListenerWithIdentifier(Ivory_Java.SystemEvents.CONSENTS_InitializeFailed, "max_initialize_wait_consents", listener);
        } else {
            InitializeAppLovinSDK(activity, sdkKey );
        }
        // True means the start was accepted, not that the SDK is ready; readiness is signalled
        // later through OnInitializedNative.
        return true;
    }

    @Override
    protected void RenderDebug()
    {
        super.RenderDebug();

        // Each debug button applies its setting to the live SDK instance when pressed; none of
        // them turns a setting back off.
        if (Ivory_Java.Instance.Debug.ImGuiButton("Show Mediation Debugger"))
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).showMediationDebugger();
        if (Ivory_Java.Instance.Debug.ImGuiButton("Enable Creative Debugger"))
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setCreativeDebuggerEnabled(true);
        if (Ivory_Java.Instance.Debug.ImGuiButton("Enable Verbose Logging"))
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setVerboseLogging(true);
        if (Ivory_Java.Instance.Debug.ImGuiButton("Mute Audio"))
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setMuted(true);
        if (Ivory_Java.Instance.Debug.ImGuiButton("Enable Location Collection"))
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setLocationCollectionEnabled(true);
        // Shows the privacy flags as AppLovin currently reports them.
        if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("AppLovinPrivacySettings"))
        {
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("hasUserConsent:" + AppLovinPrivacySettings.hasUserConsent(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isUserConsentSet:" + AppLovinPrivacySettings.isUserConsentSet(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isAgeRestrictedUserSet:" + AppLovinPrivacySettings.isAgeRestrictedUserSet(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isAgeRestrictedUser:" + AppLovinPrivacySettings.isAgeRestrictedUser(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isDoNotSell:" + AppLovinPrivacySettings.isDoNotSell(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isDoNotSellSet:" + AppLovinPrivacySettings.isDoNotSellSet(PlatformHelper.Instance.GetApplication()));
        }
    }

    @Override
    protected BannerAdInstance CreateBannerAdInstance(String id, float width, float height, String[] floorPricesKeys, float[] floorPricesValues, float[] ourPricesValues, String[] networks, String[] networkConfigs)
    {
        // Every banner placement, whatever its size or networks, is created as a
        // SingleBannerAdInstance given this helper.
        return new SingleBannerAdInstance(this, id, width, height, floorPricesKeys, floorPricesValues, ourPricesValues, networks, networkConfigs);
    }

    @Override
    protected BannerReference LoadBanner(Activity activity, String id, float width, float height, @Nullable String bidderName, @Nullable JSONObject jsonData)
    {
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        MaxAdView adView;
        // Sizes of at least 300 by 250 use the MREC format; anything smaller, such as 320 by 50,
        // uses the ad view's default banner format.
        if (width >= 300 && height >= 250)
            adView = new MaxAdView(id, MaxAdFormat.MREC, activity);
        else
            adView = new MaxAdView(id, activity);
        // The view starts hidden with auto refresh stopped, so it loads without refreshing until
        // ShowBanner makes it visible and starts refresh.
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        adView.setVisibility(View.GONE);
        adView.stopAutoRefresh();
        MAXBannerReference bannerInstance = new MAXBannerReference(adView, this);
        // Size is given in density-independent units, multiplied by the inherited display density
        // and truncated; 320 by 50 at density 2.0 becomes 640 by 100 pixels, centered in its
        // parent.
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams((int)(width * _displayDensity), (int)(height * _displayDensity));
        adLayoutParams.gravity = Gravity.CENTER;
        adView.setLayoutParams(adLayoutParams);
        // Only non-white colors are applied, so configuring white leaves the view's own
        // background.
        if (_backgroundColor != Color.WHITE)
            adView.setBackgroundColor(_backgroundColor);
        adView.setRevenueListener(this);

        // APS bidding needs both the bidder name and jsonData; with jsonData null it falls through
        // to a plain load.
        if (bidderName != null && bidderName.equals("AmazonPublisherServices")) {
            APSMAXBannerBidderHelper bidderHelper = null;
            if (jsonData != null)
            {
                try {
                      // Needs integer width and height and a slotUUID string; any missing or
                      // mistyped key drops back to a plain MAX load.
                      bidderHelper = new APSMAXBannerBidderHelper(bannerInstance, jsonData.getInt("width"), jsonData.getInt("height"), jsonData.getString("slotUUID"));
                } catch (JSONException e) {
                    //if json data is invalid load banner without bidding.
                    e.printStackTrace();
                    adView.loadAd();
                    return bannerInstance;
                }
                // Once the helper is built, loading is left to LoadBidderAd and loadAd is not
                // called here.
                bidderHelper.LoadBidderAd();
                return bannerInstance;
            }
        }
        adView.loadAd();

        return bannerInstance;
    }

    /**
     * Reload, unload, show and hide cast the stored banner view to MaxAdView, so they work only
     * with references made by LoadBanner.
     */
    @Override
    protected boolean ReloadBanner(BannerReference bannerInstance)
    {
        ((MaxAdView)bannerInstance.GetBannerView()).loadAd();
        return true;
    }

    @Override
    protected void UnloadBanner(BannerReference bannerInstance)
    {
        ((MaxAdView)bannerInstance.GetBannerView()).destroy();
    }

    @Override
    protected boolean ShowBanner(BannerReference bannerInstance)
    {
        // Visibility and auto refresh change together and the base is notified afterwards;
        // HideBanner reverses both steps.
        MaxAdView adView = (MaxAdView)bannerInstance.GetBannerView();
        adView.setVisibility(View.VISIBLE);
        adView.startAutoRefresh();
        OnBannerShown(bannerInstance);
        return true;
    }

    @Override
    protected boolean HideBanner(BannerReference bannerInstance)
    {
        MaxAdView adView = (MaxAdView)bannerInstance.GetBannerView();
        adView.setVisibility(View.GONE);
        adView.stopAutoRefresh();
        OnBannerHidden(bannerInstance);
        return true;
    }

    @Override
    protected boolean IsBannerShown(BannerReference bannerInstance)
    {
        // Shown state is read from view visibility, which ShowBanner and HideBanner set.
        return ((MaxAdView)bannerInstance.GetBannerView()).getVisibility() == View.VISIBLE;
    }

    /**
     * These final wrappers give MAX banner references typed entry points that forward each event
     * to the base class.
     */
    protected final void OnBannerLoaded(MAXBannerReference bannerInstance)
    {
        super.OnBannerLoaded(bannerInstance);
    }

    protected final void OnBannerLoadFailed(MAXBannerReference bannerInstance, String errorCode)
    {
        super.OnBannerLoadFailed(bannerInstance, errorCode);
    }

    protected final void OnBannerModalShown(MAXBannerReference bannerInstance)
    {
        super.OnBannerModalShown(bannerInstance);
    }

    protected final void OnBannerModalHidden(MAXBannerReference bannerInstance)
    {
        super.OnBannerModalHidden(bannerInstance);
    }

    protected final void OnBannerModalClicked(MAXBannerReference bannerInstance)
    {
        super.OnBannerModalClicked(bannerInstance);
    }

    @Override
    protected Object LoadInterstitial(Activity activity, String id, String bidderName, JSONObject jsonData)
    {
        // Loads only for the platform's current activity; any other activity gets null and no ad
        // object is created.
        if (activity != PlatformHelper.Instance.GetActivity())
            return null;

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(id, activity);
        MAXInterstitialReference interstitialInstance = new MAXInterstitialReference(interstitialAd, this);

        interstitialAd.setRevenueListener(this);

        if (bidderName != null && bidderName.equals("AmazonPublisherServices")) {
            APSMAXInterstitialBidderHelper bidderHelper = null;
            if (jsonData != null)
            {

                try {
                    // isVideo defaults to false when absent, but a missing slotUUID falls back to
                    // a plain load.
                    bidderHelper = new APSMAXInterstitialBidderHelper(interstitialInstance, jsonData.optBoolean("isVideo", false), jsonData.getString("slotUUID"));
                } catch (JSONException e) {
                    //if json data is invalid load interstitial without bidding.
                    e.printStackTrace();
                    interstitialAd.loadAd();
                    return interstitialInstance;
                }
                // Loading is handed to LoadBidderAd; a null jsonData skips bidding and reaches the
                // plain load below.
                bidderHelper.LoadBidderAd();
                return interstitialInstance;
            }
        }
        interstitialAd.loadAd();

        return interstitialInstance;
    }

    @Override
    protected boolean ReloadInterstitial(Object interstitialInstance)
    {
        ((MAXInterstitialReference)interstitialInstance).GetInterstitialAd().loadAd();
        // The base is told a load is in progress after each reload; the rewarded reload below
        // sends no such notice.
        super.OnInterstitialLoading(interstitialInstance);
        return true;
    }

    @Override
    protected void UnloadInterstitial(Object interstitialInstance)
    {
        ((MAXInterstitialReference)interstitialInstance).GetInterstitialAd().destroy();
    }

    @Override
    protected boolean ShowInterstitial(Object interstitialInstance)
    {
        MaxInterstitialAd interstitial = ((MAXInterstitialReference)interstitialInstance).GetInterstitialAd();
        // Showing is attempted only when MAX reports the ad ready; false tells the caller nothing
        // was shown.
        if (interstitial.isReady())
        {
            interstitial.showAd();
            return true;
        }

        return false;
    }

    @Override
    protected boolean IsInterstitialLoaded(Object interstitialInstance)
    {
        return ((MAXInterstitialReference)interstitialInstance).GetInterstitialAd().isReady();
    }

    /**
     * Final forwarders that pass interstitial events from MAX references to the base class.
     */
    protected final void OnInterstitialLoaded(MAXInterstitialReference interstitialInstance)
    {
        super.OnInterstitialLoaded(interstitialInstance);
    }

    protected final void OnInterstitialLoadFailed(MAXInterstitialReference interstitialInstance, String errorCode)
    {
        super.OnInterstitialLoadFailed(interstitialInstance, errorCode);
    }

    protected final void OnInterstitialWillShow(MAXInterstitialReference interstitialInstance)
    {
        super.OnInterstitialWillShow(interstitialInstance);
    }

    protected final void OnInterstitialShown(MAXInterstitialReference interstitialInstance)
    {
        super.OnInterstitialShown(interstitialInstance);
    }

    protected final void OnInterstitialWillHide(MAXInterstitialReference interstitialInstance)
    {
        super.OnInterstitialWillHide(interstitialInstance);
    }

    protected final void OnInterstitialHidden(MAXInterstitialReference interstitialInstance)
    {
        super.OnInterstitialHidden(interstitialInstance);
    }

    protected final void OnInterstitialExpired(MAXInterstitialReference interstitialInstance)
    {
        super.OnInterstitialExpired(interstitialInstance);
    }

    protected final void OnInterstitialClicked(MAXInterstitialReference interstitialInstance)
    {
        super.OnInterstitialClicked(interstitialInstance);
    }

    @Override
    protected Object LoadRewardedVideo(String id)
    {
        // Rewarded ads take no activity argument and use the current one, returning null when
        // there is none.
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity == null)
            return null;

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        // The rewarded ad is fetched through getInstance rather than constructed like the
        // interstitial, and its load starts at once with no bidder path.
        MaxRewardedAd rv = MaxRewardedAd.getInstance(id, activity);
        MAXRewardedAdReference instance = new MAXRewardedAdReference(rv, this);

        rv.setRevenueListener(this);
        rv.loadAd();

        return instance;
    }

    @Override
    protected boolean ReloadRewardedVideo(Object rvInstance)
    {
        ((MAXRewardedAdReference)rvInstance).GetRewardedAd().loadAd();
        return true;
    }

    @Override
    protected void UnloadRewardedVideo(Object rvInstance)
    {
        ((MAXRewardedAdReference)rvInstance).GetRewardedAd().destroy();
    }

    @Override
    protected boolean ShowRewardedVideo(Object rvInstance)
    {
        MaxRewardedAd ad = ((MAXRewardedAdReference)rvInstance).GetRewardedAd();
        // As with interstitials, showAd runs only for a ready ad and false is returned otherwise.
        if (ad.isReady())
        {
            ad.showAd();
            return true;
        }

        return false;
    }

    @Override
    protected boolean IsRewardedVideoLoaded(Object rvInstance)
    {
        return ((MAXRewardedAdReference)rvInstance).GetRewardedAd().isReady();
    }

    /**
     * Rewarded events go to the base methods with the Native suffix, with the reward text passed
     * through for OnRewardedVideoRewarded.
     */
    protected final void OnRewardedVideoLoading(MAXRewardedAdReference rvInstance)
    {
        super.OnRewardedVideoLoadingNative(rvInstance);
    }

    protected final void OnRewardedVideoLoaded(MAXRewardedAdReference rvInstance)
    {
        super.OnRewardedVideoLoadedNative(rvInstance);
    }

    protected final void OnRewardedVideoLoadFailed(MAXRewardedAdReference rvInstance, String errorCode)
    {
        super.OnRewardedVideoLoadFailedNative(rvInstance, errorCode);
    }

    protected final void OnRewardedVideoWillShow(MAXRewardedAdReference rvInstance)
    {
        super.OnRewardedVideoWillShowNative(rvInstance);
    }

    protected final void OnRewardedVideoShown(MAXRewardedAdReference rvInstance)
    {
        super.OnRewardedVideoShownNative(rvInstance);
    }

    protected final void OnRewardedVideoWillHide(MAXRewardedAdReference rvInstance)
    {
        super.OnRewardedVideoWillHideNative(rvInstance);
    }

    protected final void OnRewardedVideoHidden(MAXRewardedAdReference rvInstance)
    {
        super.OnRewardedVideoHiddenNative(rvInstance);
    }

    protected final void OnRewardedVideoExpired(MAXRewardedAdReference rvInstance)
    {
        super.OnRewardedVideoExpiredNative(rvInstance);
    }

    protected final void OnRewardedVideoPlayFailed(MAXRewardedAdReference rvInstance, String errorCode)
    {
        super.OnRewardedVideoPlayFailedNative(rvInstance, errorCode);
    }

    protected final void OnRewardedVideoClicked(MAXRewardedAdReference rvInstance)
    {
        super.OnRewardedVideoClickedNative(rvInstance);
    }

    protected final void OnRewardedVideoRewarded(MAXRewardedAdReference rvInstance, String reward)
    {
        super.OnRewardedVideoRewardedNative(rvInstance, reward);
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad)
    {
        // Called by MAX for each paid impression on any ad given this listener; builds one flat
        // JSON record for OnAdImpressionTracked.
        JSONObject data = new JSONObject();
        try {
            double revenue = ad.getRevenue();
            // A revenue of -1 leaves out both value and currency; any other amount is reported in
            // USD.
            if (revenue != -1) {
                data.put("ad_value", revenue);
                data.put("ad_currency", "USD");
            }
            data.put("ad_mediator", "MAX");
            data.put("adunit_id", ad.getAdUnitId());

            // Country comes from the SDK configuration and is left out while that is null; the
            // other optional fields are added only when non-null.
            if (AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getConfiguration() != null) {
                data.put("ad_country", AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getConfiguration().getCountryCode());
            }
            if (ad.getNetworkName() != null) {
                data.put("ad_source", ad.getNetworkName());
            }
            if (ad.getNetworkPlacement() != null) {
                data.put("ad_source_network_id", ad.getNetworkPlacement());
            }
            if (ad.getPlacement() != null) {
                data.put("ad_source_id", ad.getPlacement());
            }
            if (ad.getFormat() != null) {
                data.put("ad_format", ad.getFormat().getDisplayName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, so the fields added before the failure are still
        // reported.
        OnAdImpressionTracked(data);
    }

    /**
     * Expects channels from 0 to 1; each is scaled to 0..255, rounded by adding 0.5 before
     * truncation, and packed as alpha, red, green, blue. For a=1, r=0.5, g=0, b=0 the bytes 255
     * and 128 give 0xFF800000, negative as a signed int like Android color ints.
     */
    public static int ARGBtoColorInt(float a, float r, float g, float b) {
        return ((int)(a * 255.0f + 0.5f)) << 24 |
                ((int)(r * 255.0f + 0.5f)) << 16 |
                ((int)(g * 255.0f + 0.5f)) << 8 |
                ((int)(b * 255.0f + 0.5f));
    }
}
