/*
 * Connects a native ad-mediation layer to a concrete Java ad-network subclass, which supplies the
 * abstract per-activity load, reload, unload and show calls. The private entry points keep banner
 * and interstitial instances in two lists, reuse an instance by banner name or interstitial ad
 * unit id, and drive it through load, reload, show, hide and unload. Each instance asks the
 * subclass for one ad object per live activity and follows activities through the PlatformHelper
 * lifecycle listener; only the focused activity's ad is shown and reported. The subclass reports
 * network events through the protected final On... methods, which find the owning instance by view
 * or reference and pass them to the matching native callback. Rewarded video bypasses the instance
 * layer, so the subclass hands its own references straight to the native callbacks.
 * Initialize(String) should run before any banner is created, because it sets the density that
 * every dp-to-pixel conversion uses.
 */
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement only the network-specific abstract calls; the final On... dispatchers and
 * the private bookkeeping stay shared by all networks.
 */
public abstract class AdMediatorBridgeHelper {

    /**
     * Each name appears at most once, because LoadBanner returns the existing instance when the
     * name is already present.
     */
    private ArrayList<BannerAdInstance> _bannerAdInstances = new ArrayList<>();
    /**
     * Keyed by ad unit id: LoadInterstitial reuses any instance whose _adUnitId matches, so the
     * list holds at most one instance per ad unit.
     */
    private ArrayList<InterstitialAdInstance> _interstitialAdInstances = new ArrayList<>();
    /**
     * Pixels per dp. It stays 1 until Initialize(String) reads the display metrics, so a banner
     * created before that treats dp as pixels; with density 2.75, a 50 dp banner becomes
     * (int)137.5 = 137 px.
     */
    protected float _displayDensity = 1;

    /**
     * Static JNI functions keyed by ad network name, available to every subclass; their behaviour
     * is implemented on the native side.
     */
    protected static native boolean IsAdNetworkInitialized(@NonNull String adNetworkName);
    protected static native boolean TrySettingAdNetworkInitialized(@NonNull String adNetworkName);

    /**
     * The subclass performs the network setup here; its boolean is passed back unchanged through
     * the private overload below.
     */
    protected abstract boolean Initialize(@NonNull Activity activity, @NonNull String testDeviceId);

    /**
     * Returns false without calling the subclass when there is no current activity or it is
     * finishing, so the density stays at its old value in that case.
     */
    private boolean Initialize(@NonNull String testDeviceId) {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if(activity != null && !activity.isFinishing()) {
            DisplayMetrics metrics = new DisplayMetrics();
            // On a device with density 3.0, metrics.density is 3.0, and every later banner size
            // and margin is scaled by it.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            _displayDensity = metrics.density;
            return Initialize(activity, testDeviceId);
        } else {
            return false;
        }
    }

    /**
     * Re-attaching repositions each auto-attached banner against the rotated root view's new size.
     * This only matters when the activity declares that it handles orientation changes itself;
     * otherwise Android recreates it, and the banner is re-attached from OnActivityResumed
     * instead.
     */
    private void UpdateOrientation() {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if(activity != null && !activity.isFinishing()) {
            // Falls through to re-attaching when the activity info cannot be read
            boolean handlesOrientationChanges = true;
            try {
                ActivityInfo info = activity.getApplicationContext().getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
                // configChanges is the manifest bitmask; for example, orientation|screenSize
                // includes the CONFIG_ORIENTATION bit, so the result is true.
                handlesOrientationChanges = (info.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Only banners that ShowBanner marked for auto-attach are moved, so hidden banners
            // stay detached through a rotation.
            if(handlesOrientationChanges) {
                for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
                    if (bannerAdInstance._autoAttachToRootView) {
                        bannerAdInstance.AttachToRootView(activity);
                    }
                }
            }
        }
    }

    /**
     * JNI callbacks that the subclass invokes to report the outcome of its network initialization.
     */
    protected native void OnSDKInitializedNative();
    protected native void OnSDKInitializeFailedNative(@NonNull String error);

    /**
     * The arrays are parallel: index i of adUnitIds, widths, heights, bidderNames and bidderParams
     * describes one ad unit. When the name already exists, the new arguments are ignored and only
     * views in LoadFailed are retried (Reload(false)).
     */
    private BannerAdInstance LoadBanner(@NonNull String name
            , float width, float height
            , String[] adUnitIds
            , float[] widths, float[] heights
            , String[] bidderNames, String[] bidderParams) {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if (bannerAdInstance._name.equals(name)) {
                bannerAdInstance.Reload(false);
                return bannerAdInstance;
            }
        }
        // Construction already requests one ad view per live activity, so the caller receives an
        // instance that is loading.
        BannerAdInstance bannerAdInstance = new BannerAdInstance(this, name, width, height, adUnitIds, widths, heights, bidderNames, bidderParams);
        _bannerAdInstances.add(bannerAdInstance);
        return bannerAdInstance;
    }

    private void DestroyBannerViews(@NonNull BannerAdInstance bannerAdInstance) {
        bannerAdInstance.DestroyBannerViews();
    }

    private void CreateBannerViews(@NonNull BannerAdInstance bannerAdInstance) {
        bannerAdInstance.CreateBannerViews();
    }

    /**
     * Changes only which AdUnitData later view creation uses (CreateBannerViews,
     * OnActivityCreated); existing views keep their unit. The index must stay within the arrays
     * given at load, because GetCurrentAdUnitData indexes the list directly.
     */
    private void SetAdUnitIndex(@NonNull BannerAdInstance bannerAdInstance, int adUnitIndex) {
        bannerAdInstance.SetAdUnitIndex(adUnitIndex);
    }

    /**
     * Forces a reload of every view that is not already loading. The result is true only when the
     * focused activity's view actually started a new load.
     */
    private boolean ReloadBanner(@NonNull BannerAdInstance bannerAdInstance) {
        return bannerAdInstance.Reload(true);
    }

    /**
     * Destroy runs before removal so the views are unloaded and the lifecycle listener is
     * unregistered; a later LoadBanner with the same name then builds a fresh instance.
     */
    private void UnloadBanner(@NonNull BannerAdInstance bannerAdInstance) {
        bannerAdInstance.Destroy();
        _bannerAdInstances.remove(bannerAdInstance);
    }

    /**
     * The flag is set before attaching so that later resumes and orientation changes keep
     * re-attaching this banner.
     */
    private boolean ShowBanner(@NonNull BannerAdInstance bannerAdInstance) {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if(activity != null && !activity.isFinishing()) {
            bannerAdInstance.SetAutoAttachToRootView(true);
            bannerAdInstance.AttachToRootView(activity);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clearing the flag first makes any re-attach already posted by OnActivityResumed skip its
     * work when it runs.
     */
    private void HideBanner(@NonNull BannerAdInstance bannerAdInstance) {
        bannerAdInstance.SetAutoAttachToRootView(false);
        bannerAdInstance.DetachFromRootView();
    }

    /**
     * Any parent counts as shown, not only the content view.
     */
    private boolean IsBannerShown(@NonNull BannerAdInstance bannerAdInstance) {
        return bannerAdInstance.getParent() != null;
    }

    /**
     * Recomputes the margins through AttachToRootView, and only for banners currently meant to be
     * visible.
     */
    private void UpdateBannerLayout(@NonNull BannerAdInstance bannerAdInstance) {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity != null && !activity.isFinishing() && bannerAdInstance._autoAttachToRootView) {
            bannerAdInstance.AttachToRootView(activity);
        }
    }

    /**
     * The native side decides placement. The sizes passed in are in dp, and the returned array
     * holds the left offset at [0] and the top offset at [1], also in dp.
     */
    private native float[] BannerComputePosition(@NonNull BannerAdInstance bannerAdInstance, float width, float height, float rootViewWidth, float rootViewHeight);

    /**
     * Creates one banner view for the given activity. A null result means no view for that
     * activity, and the instance simply skips it.
     */
    protected abstract View LoadBanner(@NonNull Activity activity, @NonNull String adUnitId, float width, float height
            , @Nullable String bidderName, @Nullable JSONObject bidderParamsJSON);
    protected abstract boolean ReloadBanner(@NonNull View bannerView);
    protected abstract void UnloadBanner(@NonNull View bannerView);

    /**
     * A view belongs to at most one instance, so the loop stops at the first instance that claims
     * it; a view no instance knows is ignored.
     */
    protected final void OnBannerLoaded(@NonNull View bannerView) {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if(bannerAdInstance.OnBannerViewLoaded(bannerView)) {
                break;
            }
        }
    }
    protected final void OnBannerLoadFailed(@NonNull View bannerView, String error) {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if(bannerAdInstance.OnBannerViewLoadFailed(bannerView, error)) {
                break;
            }
        }
    }

    /**
     * Unlike load results, modal, click and impression events are forwarded for any tracked view,
     * whichever activity is focused, and they change no state.
     */
    protected final void OnBannerModalShown(@NonNull View bannerView) {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if(bannerAdInstance._bannerViews.containsKey(bannerView)) {
                OnBannerModalShownNative(bannerAdInstance);
                break;
            }
        }
    }
    protected final void OnBannerModalHidden(@NonNull View bannerView) {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if(bannerAdInstance._bannerViews.containsKey(bannerView)) {
                OnBannerModalHiddenNative(bannerAdInstance);
                break;
            }
        }
    }
    protected final void OnBannerModalClicked(@NonNull View bannerView) {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if(bannerAdInstance._bannerViews.containsKey(bannerView)) {
                OnBannerModalClickedNative(bannerAdInstance);
                break;
            }
        }
    }
    /**
     * The native callback receives the extra data serialized as a JSON string.
     */
    protected final void OnBannerImpressionTracked(@NonNull View bannerView, @NonNull JSONObject extra) {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if(bannerAdInstance._bannerViews.containsKey(bannerView)) {
                OnBannerImpressionTrackedNative(bannerAdInstance, extra.toString());
                break;
            }
        }
    }

    private native void OnBannerModalShownNative(@NonNull BannerAdInstance bannerAdInstance);
    private native void OnBannerModalHiddenNative(@NonNull BannerAdInstance bannerAdInstance);
    private native void OnBannerModalClickedNative(@NonNull BannerAdInstance bannerAdInstance);
    private native void OnBannerImpressionTrackedNative(@NonNull BannerAdInstance bannerAdInstance, @NonNull String extra);

    private native void OnBannerLoadingNative(@NonNull BannerAdInstance bannerAdInstance);
    private native void OnBannerLoadedNative(@NonNull BannerAdInstance bannerAdInstance);
    private native void OnBannerLoadFailedNative(@NonNull BannerAdInstance bannerAdInstance, String error);

    /**
     * Matching is by ad unit id only, so an existing instance keeps the bidder data it was created
     * with. Reload(false) retries only references that are ReadyToLoad, LoadFailed or Expired.
     */
    @NonNull
    private InterstitialAdInstance LoadInterstitial(@NonNull String adUnitId
            , @Nullable String bidderName, @Nullable String bidderParams) {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if (interstitialAdInstance._adUnitId.equals(adUnitId)) {
                interstitialAdInstance.Reload(false);
                return interstitialAdInstance;
            }
        }

        JSONObject bidderParamsJSON = null;
        // Bidder parameters are parsed only when both name and parameters are given. A parse error
        // is logged, and the ad then loads with null parameters instead of failing.
        if(bidderName != null && bidderParams != null) {
            try {
                bidderParamsJSON = new JSONObject(bidderParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The constructor immediately asks the subclass for one interstitial per non-finishing
        // activity.
        InterstitialAdInstance interstitialAdInstance = new InterstitialAdInstance(this, adUnitId, bidderName, bidderParamsJSON);
        _interstitialAdInstances.add(interstitialAdInstance);
        return interstitialAdInstance;
    }

    /**
     * The returned reference is opaque to this class but is used as a HashMap key, so its equals
     * and hashCode decide which instance an event belongs to. A null result means no ad for that
     * activity.
     */
    protected abstract Object LoadInterstitial(@NonNull Activity activity, @NonNull String adUnitId
            , @Nullable String bidderName, @Nullable JSONObject bidderParamsJSON);
    protected abstract boolean ReloadInterstitial(@NonNull Object interstitialReference);
    protected abstract void UnloadInterstitial(@NonNull Object interstitialReference);
    protected abstract boolean ShowInterstitial(@NonNull Object interstitialReference);
    protected abstract boolean IsInterstitialLoaded(@NonNull Object interstitialReference);

    private boolean ReloadInterstitial(@NonNull InterstitialAdInstance interstitialAdInstance) {
        return interstitialAdInstance.Reload(true);
    }

    private void UnloadInterstitial(@NonNull InterstitialAdInstance interstitialAdInstance) {
        interstitialAdInstance.Destroy();
        _interstitialAdInstances.remove(interstitialAdInstance);
    }

    /**
     * Only the focused activity's reference can be shown; see InterstitialAdInstance.Show for the
     * cases that return false.
     */
    private boolean ShowInterstitial(@NonNull InterstitialAdInstance interstitialAdInstance) {
        return interstitialAdInstance.Show();
    }

    private boolean IsInterstitialLoaded(@NonNull InterstitialAdInstance interstitialAdInstance) {
        return interstitialAdInstance.IsLoaded();
    }

    /**
     * Load, load-failure, will-show, hidden and expired events update the owning instance's state
     * before any native callback. Shown, will-hide, click and impression events below are
     * forwarded without a state change.
     */
    protected final void OnInterstitialLoaded(@NonNull Object interstitialReference) {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if(interstitialAdInstance.OnInterstitialReferenceLoaded(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialLoadFailed(@NonNull Object interstitialReference, String error) {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if(interstitialAdInstance.OnInterstitialReferenceLoadFailed(interstitialReference, error)) {
                break;
            }
        }
    }

    /**
     * WillShow moves the reference to Showing, which OnActivityResumed replays as a will-show
     * event if focus returns to that activity.
     */
    protected final void OnInterstitialWillShow(@NonNull Object interstitialReference) {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if(interstitialAdInstance.OnInterstitialReferenceWillShow(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialShown(@NonNull Object interstitialReference) {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if(interstitialAdInstance._interstitialReferences.containsKey(interstitialReference)) {
                OnInterstitialShownNative(interstitialAdInstance);
                break;
            }
        }
    }
    protected final void OnInterstitialWillHide(@NonNull Object interstitialReference) {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if(interstitialAdInstance._interstitialReferences.containsKey(interstitialReference)) {
                OnInterstitialWillHideNative(interstitialAdInstance);
                break;
            }
        }
    }
    /**
     * Hidden puts the reference back to ReadyToLoad, so the next LoadInterstitial or Reload(false)
     * will request a new ad for it.
     */
    protected final void OnInterstitialHidden(@NonNull Object interstitialReference) {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if(interstitialAdInstance.OnInterstitialReferenceHidden(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialExpired(@NonNull Object interstitialReference) {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if(interstitialAdInstance.OnInterstitialReferenceExpired(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialClicked(@NonNull Object interstitialReference) {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if(interstitialAdInstance._interstitialReferences.containsKey(interstitialReference)) {
                OnInterstitialClickedNative(interstitialAdInstance);
                break;
            }
        }
    }
    protected final void OnInterstitialImpressionTracked(@NonNull Object interstitialReference, @NonNull JSONObject extra) {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if(interstitialAdInstance._interstitialReferences.containsKey(interstitialReference)) {
                OnInterstitialImpressionTrackedNative(interstitialAdInstance, extra.toString());
                break;
            }
        }
    }

    private native void OnInterstitialWillShowNative(@NonNull InterstitialAdInstance interstitialAdInstance);
    private native void OnInterstitialShownNative(@NonNull InterstitialAdInstance interstitialAdInstance);
    private native void OnInterstitialWillHideNative(@NonNull InterstitialAdInstance interstitialAdInstance);
    private native void OnInterstitialHiddenNative(@NonNull InterstitialAdInstance interstitialAdInstance);
    private native void OnInterstitialExpiredNative(@NonNull InterstitialAdInstance interstitialAdInstance);
    private native void OnInterstitialClickedNative(@NonNull InterstitialAdInstance interstitialAdInstance);
    private native void OnInterstitialImpressionTrackedNative(@NonNull InterstitialAdInstance interstitialAdInstance, @NonNull String extra);

    private native void OnInterstitialLoadingNative(@NonNull InterstitialAdInstance interstitialAdInstance);
    private native void OnInterstitialLoadedNative(@NonNull InterstitialAdInstance interstitialAdInstance);
    private native void OnInterstitialLoadFailedNative(@NonNull InterstitialAdInstance interstitialAdInstance, String error);

    /**
     * Rewarded video keeps no per-activity instance here; the subclass owns the references and
     * reports them directly through the native callbacks below.
     */
    protected abstract Object LoadRewardedVideo(@NonNull String adUnitId);
    protected abstract boolean ReloadRewardedVideo(@NonNull Object rewardedVideoReference);
    protected abstract void UnloadRewardedVideo(@NonNull Object rewardedVideoReference);
    protected abstract boolean ShowRewardedVideo(@NonNull Object rewardedVideoReference);
    protected abstract boolean IsRewardedVideoLoaded(@NonNull Object rewardedVideoReference);

    /**
     * Protected so the subclass can call them with its own rewarded-video reference as the
     * identity the native side receives.
     */
    protected native void OnRewardedVideoLoadingNative(@NonNull Object rewardedVideoReference);
    protected native void OnRewardedVideoLoadedNative(@NonNull Object rewardedVideoReference);
    protected native void OnRewardedVideoLoadFailedNative(@NonNull Object rewardedVideoReference, @NonNull String error);

    protected native void OnRewardedVideoWillShowNative(@NonNull Object rewardedVideoReference);
    protected native void OnRewardedVideoShownNative(@NonNull Object rewardedVideoReference);
    protected native void OnRewardedVideoWillHideNative(@NonNull Object rewardedVideoReference);
    protected native void OnRewardedVideoHiddenNative(@NonNull Object rewardedVideoReference);
    protected native void OnRewardedVideoExpiredNative(@NonNull Object rewardedVideoReference);
    protected native void OnRewardedVideoClickedNative(@NonNull Object rewardedVideoReference);
    protected native void OnRewardedVideoImpressionTrackedNative(@NonNull Object rewardedVideoReference, @NonNull String extra);

    protected native void OnRewardedVideoPlayFailedNative(@NonNull Object rewardedVideoReference, @NonNull String error);
    protected native void OnRewardedVideoRewardedNative(@NonNull Object rewardedVideoReference, @NonNull String rewardJson);

    /**
     * A container added to the focused activity's content view. It holds one network banner view
     * per live activity, keeps only the focused activity's view as a child, and follows the
     * activity lifecycle to move views and report state.
     */
    private static class BannerAdInstance extends FrameLayout implements PlatformHelper.IvoryActivityLifecycleListener {
        /**
         * One alternative ad unit for the banner; SetAdUnitIndex chooses which entry later view
         * creation uses.
         */
        private static class AdUnitData {
            public String _adUnitId;
            public float _width;
            public float _height;
            public String _bidderName;
            public JSONObject _bidderParamsJSON;

            AdUnitData(@NonNull String adUnitId
                    , float width, float height
                    , @Nullable String bidderName, @Nullable JSONObject bidderParamsJSON) {
                _adUnitId = adUnitId;
                _width = width;
                _height = height;
                _bidderName = bidderName;
                _bidderParamsJSON = bidderParamsJSON;
            }
        }
        /**
         * Load state of one banner view. A view enters Loading when created or reloaded and leaves
         * it only through the load callbacks.
         */
        private enum State {
            Loading,
            Loaded,
            LoadFailed,
        }

        private final AdMediatorBridgeHelper _adMediatorBridgeHelper;
        private String _name;
        private float _width;
        private float _height;
        /**
         * The activity whose banner view is displayed and whose state changes are reported to
         * native code; it changes on resume and is cleared on destroy.
         */
        private Activity _focusedActivity = null;

        /**
         * When true, resume, orientation and layout updates re-attach the container to the current
         * content view.
         */
        private boolean _autoAttachToRootView = false;

        /**
         * Index into _adUnitDatas, 0 until SetAdUnitIndex changes it.
         */
        private int _adUnitDataIndex = 0;
        private ArrayList<AdUnitData> _adUnitDatas = new ArrayList<>();
        /**
         * Each key is a view returned by the subclass, mapped to its load state; the view's
         * context identifies the activity it belongs to.
         */
        private HashMap<View, State> _bannerViews = new HashMap<>();

        public BannerAdInstance(@NonNull AdMediatorBridgeHelper adMediatorBridgeHelper
                , @NonNull String name
                , float width, float height
                , String[] adUnitIds
                , float[] widths, float[] heights
                , String[] bidderNames, String[] bidderParams) {
            // Built on the application context rather than an activity, so the same container can
            // be moved between different activities' content views.
            super(PlatformHelper.Instance.GetApplication());

            _adMediatorBridgeHelper = adMediatorBridgeHelper;
            _name = name;
            _width = width;
            _height = height;

            // Every parallel array must be at least as long as adUnitIds, since each one is read
            // at index i.
            for (int i = 0; i < adUnitIds.length; i++) {
                JSONObject json = null;
                // Null or empty parameters give null JSON, and a parse error is logged and also
                // leaves null, so the ad unit is still added.
                if(bidderParams[i] != null && !bidderParams[i].isEmpty()) {
                    try {
                        json = JSONHelper.JsonStringToJson(bidderParams[i], false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                _adUnitDatas.add(new AdUnitData(adUnitIds[i], widths[i], heights[i], bidderNames[i], json));
            }

            // A width of 0 or less means MATCH_PARENT; otherwise dp are converted to pixels and
            // truncated. For example, 320 x 50 dp at density 2 gives 640 x 100 px. Height is
            // always converted, so 0 gives 0 px.
            setLayoutParams(new LayoutParams((_width > 0 ? (int)(_width * adMediatorBridgeHelper._displayDensity) : LayoutParams.MATCH_PARENT)
                    , (int)(_height * adMediatorBridgeHelper._displayDensity)));

            // The focus must be set before CreateBannerViews, which adds only the focused
            // activity's view as a child.
            _focusedActivity = PlatformHelper.Instance.GetActivity();
            CreateBannerViews();

            // Registered after the views exist, so lifecycle callbacks always find a consistent
            // map.
            PlatformHelper.Instance.AddIvoryActivityLifecycleListener(this);
        }

        private void SetAdUnitIndex(int adUnitIndex) {
            _adUnitDataIndex = adUnitIndex;
        }
        @NonNull
        private AdUnitData GetCurrentAdUnitData() {
            return _adUnitDatas.get(_adUnitDataIndex);
        }

        /**
         * Requests one view per non-finishing activity and starts each in Loading. Unlike
         * OnActivityCreated, this sends no loading event to native code.
         */
        private void CreateBannerViews() {
            for (Activity activity : PlatformHelper.Instance.GetActivities()) {
                if(activity.isFinishing()) {
                    continue;
                }
                View bannerView = _adMediatorBridgeHelper.LoadBanner(activity
                        , GetCurrentAdUnitData()._adUnitId
                        , GetCurrentAdUnitData()._width, GetCurrentAdUnitData()._height
                        , GetCurrentAdUnitData()._bidderName, GetCurrentAdUnitData()._bidderParamsJSON);
                if(bannerView != null) {
                    _bannerViews.put(bannerView, State.Loading);
                    // Views of background activities are kept only in the map; OnActivityResumed
                    // moves each one into the container when its activity comes forward.
                    if (activity.equals(_focusedActivity)) {
                        addView(bannerView);
                    }
                }
            }
        }

        /**
         * The views are removed from the container before the subclass unloads them. The map is
         * then cleared, so late callbacks for these views are claimed by no instance.
         */
        private void DestroyBannerViews() {
            removeAllViews();
            for (View bannerView : _bannerViews.keySet()) {
                _adMediatorBridgeHelper.UnloadBanner(bannerView);
            }
            _bannerViews.clear();
        }

        /**
         * The container is removed from its parent first so the on-screen layout no longer refers
         * to it, and the listener is removed last to stop lifecycle-driven view creation.
         */
        public void Destroy() {
            ViewGroup rootView = (ViewGroup) getParent();
            if(rootView != null) {
                rootView.removeView(this);
            }
            DestroyBannerViews();

            PlatformHelper.Instance.RemoveIvoryActivityLifecycleListener(this);
        }

        /**
         * With isReload true, every view not in Loading is reloaded; with false, only LoadFailed
         * views are. For example, with A Loaded, B LoadFailed and A focused, Reload(false) reloads
         * only B and returns false, while Reload(true) reloads both and returns true.
         */
        public boolean Reload(boolean isReload) {
            boolean hasBannerViewToLoadForCurrentActivity = false;
            for (Map.Entry<View, State> bannerViewStateEntry : _bannerViews.entrySet()) {
                if ((isReload && bannerViewStateEntry.getValue() != State.Loading)
                        || bannerViewStateEntry.getValue() == State.LoadFailed) {
                    if (_adMediatorBridgeHelper.ReloadBanner(bannerViewStateEntry.getKey())) {
                        bannerViewStateEntry.setValue(State.Loading);
                        // A view's activity is found through getContext, so the subclass must
                        // build each view on the activity passed to LoadBanner. A loading event is
                        // sent for each focused-activity view that was restarted.
                        if (_focusedActivity != null && _focusedActivity.equals(bannerViewStateEntry.getKey().getContext())) {
                            hasBannerViewToLoadForCurrentActivity = true;
                            _adMediatorBridgeHelper.OnBannerLoadingNative(this);
                        }
                    }
                }
            }
            return hasBannerViewToLoadForCurrentActivity;
        }

        public void SetAutoAttachToRootView(boolean autoAttachToRootView) {
            _autoAttachToRootView = autoAttachToRootView;
        }

        /**
         * There are three cases: with no parent, the container is added to the content view; with
         * a parent in another activity or a parent that is not the content view, it is moved;
         * otherwise it stays. The margins are recomputed every time.
         */
        public void AttachToRootView(@NonNull Activity activity) {
            ViewGroup rootView = (ViewGroup) getParent();
            // The content view is looked up through the decor view; R.id.content is the frame that
            // holds the activity's layout.
            if(rootView == null) {
                rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                rootView.addView(this);
            } else if(!rootView.getContext().equals(activity)
                    || rootView.getId() != android.R.id.content) {
                rootView.removeView(this);
                rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                rootView.addView(this);
            }
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            // Pixel sizes are converted to dp for the native side, and a MATCH_PARENT width (-1)
            // falls back to the root width. For example, a root of 1080 x 1920 px, a 150 px height
            // and density 3 give a banner of 360 x 50 dp in a root of 360 x 640 dp.
            float[] sourcePosition = _adMediatorBridgeHelper.BannerComputePosition(this
                    , (layoutParams.width > 0 ? layoutParams.width	 : rootView.getWidth()) / _adMediatorBridgeHelper._displayDensity
                    , layoutParams.height / _adMediatorBridgeHelper._displayDensity
                    , rootView.getWidth() / _adMediatorBridgeHelper._displayDensity
                    , rootView.getHeight() / _adMediatorBridgeHelper._displayDensity);
            // The returned dp are scaled back to pixels and truncated; a top of 590 dp at density
            // 3 becomes a 1770 px margin.
            layoutParams.leftMargin = (int)(sourcePosition[0] * _adMediatorBridgeHelper._displayDensity);
            layoutParams.topMargin = (int)(sourcePosition[1] * _adMediatorBridgeHelper._displayDensity);
            setLayoutParams(layoutParams);
        }

        /**
         * The container is removed only from a content view; any other parent is left as it is.
         */
        public void DetachFromRootView() {
            ViewGroup rootView = (ViewGroup) getParent();
            if(rootView != null && rootView.getId() == android.R.id.content) {
                rootView.removeView(this);
            }
        }

        /**
         * True as soon as any one view is still loading.
         */
        public boolean IsLoading() {
            for (State bannerViewState : _bannerViews.values()) {
                if (bannerViewState == State.Loading) {
                    return true;
                }
            }
            return false;
        }
        /**
         * Requires every view to be Loaded, so an empty map also counts as loaded.
         */
        public boolean IsLoaded() {
            for (State bannerViewState : _bannerViews.values()) {
                if (bannerViewState != State.Loaded) {
                    return false;
                }
            }
            return true;
        }
        /**
         * True when any view failed, even if others loaded.
         */
        public boolean HasLoadFailed() {
            for (State bannerViewState : _bannerViews.values()) {
                if (bannerViewState == State.LoadFailed) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The state is recorded for every tracked view, but native code hears about it only for
         * the focused activity's view; background states are replayed when that activity resumes.
         */
        public boolean OnBannerViewLoaded(@NonNull View bannerView) {
            if(_bannerViews.containsKey(bannerView)) {
                _bannerViews.put(bannerView, State.Loaded);
                if (_focusedActivity != null && _focusedActivity.equals(bannerView.getContext())) {
                    _adMediatorBridgeHelper.OnBannerLoadedNative(this);
                }
                return true;
            } else {
                return false;
            }
        }
        public boolean OnBannerViewLoadFailed(@NonNull View bannerView, @NonNull String error) {
            if(_bannerViews.containsKey(bannerView)) {
                _bannerViews.put(bannerView, State.LoadFailed);
                if (_focusedActivity != null && _focusedActivity.equals(bannerView.getContext())) {
                    _adMediatorBridgeHelper.OnBannerLoadFailedNative(this, error);
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * A new activity becomes the focus only if there was none.
         */
        public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            if (_focusedActivity == null) {
                _focusedActivity = activity;
            }

            // At most one view per activity: an existing view for this activity ends the method.
            for (View bannerView : _bannerViews.keySet()) {
                if (activity.equals(bannerView.getContext())) {
                        return;
                }
            }
            // This uses the unit selected when the activity appears, so activities can end up with
            // views from different ad units after SetAdUnitIndex.
            View bannerView = _adMediatorBridgeHelper.LoadBanner(activity
                    , GetCurrentAdUnitData()._adUnitId
                    , GetCurrentAdUnitData()._width, GetCurrentAdUnitData()._height
                    , GetCurrentAdUnitData()._bidderName, GetCurrentAdUnitData()._bidderParamsJSON);
            if(bannerView != null) {
                _bannerViews.put(bannerView, State.Loading);
                if (activity.equals(_focusedActivity)) {
                    _adMediatorBridgeHelper.OnBannerLoadingNative(this);
                }
            }
        }

        /**
         * Resume makes this activity the focus, and that move triggers the state replay below.
         */
        public void OnActivityResumed(@NonNull final Activity activity) {
            boolean focusChanged = false;
            if (!activity.equals(_focusedActivity)) {
                _focusedActivity = activity;
                focusChanged = true;
            }
            if (_autoAttachToRootView) {
                // Posting to the content view runs the attach on its message queue after this
                // callback returns. The flag is checked again because HideBanner may have cleared
                // it in the meantime.
                activity.getWindow().getDecorView().findViewById(android.R.id.content).post(new Runnable() {
                    @Override
                    public void run() {
                        if (_autoAttachToRootView) {
                            AttachToRootView(activity);
                        }
                    }
                });
            }
            // The resumed activity's view is moved into the container, detaching it from any other
            // parent first. Only the first matching view is handled, since each activity has at
            // most one.
            for (Map.Entry<View, State> bannerViewStateEntry : _bannerViews.entrySet()) {
                if (activity.equals(bannerViewStateEntry.getKey().getContext())) {
                    ViewGroup parent = (ViewGroup) bannerViewStateEntry.getKey().getParent();
                    if (parent != this) {
                        if (parent != null) {
                            parent.removeView(bannerViewStateEntry.getKey());
                        }
                        addView(bannerViewStateEntry.getKey());
                    }
                    // After a focus change, native code learns the new activity's state, because
                    // its events were withheld while that activity was in the background.
                    if(focusChanged) {
                        switch (bannerViewStateEntry.getValue()) {
                            case Loading:
                                _adMediatorBridgeHelper.OnBannerLoadingNative(this);
                                break;
                            case Loaded:
                                _adMediatorBridgeHelper.OnBannerLoadedNative(this);
                                break;
                            case LoadFailed:
                                // A failure that happened while the activity was in the background
                                // has no original error text, so a fixed message is sent.
                                _adMediatorBridgeHelper.OnBannerLoadFailedNative(this, "Has failed to load in background");
                                break;
                        }
                    }
                    break;
                }
            }
        }

        public void OnActivityStarted(@NonNull Activity activity) { }

        public void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        /**
         * The paused activity's view leaves the container, so the container holds only the next
         * resumed activity's view.
         */
        public void OnActivityPaused(@NonNull Activity activity) {
            for (View bannerView : _bannerViews.keySet()) {
                if (activity.equals(bannerView.getContext())) {
                    removeView(bannerView);
                    break;
                }
            }
        }
        /**
         * Only the focused activity's stop detaches the container. The auto-attach flag is kept,
         * so a later resume puts it back.
         */
        public void OnActivityStopped(@NonNull Activity activity) {
            if (activity.equals(_focusedActivity)) {
                // Just hide it as it might resumes again
                DetachFromRootView();
            }
        }

        /**
         * The destroyed activity's view is dropped from the map and unloaded by the subclass. The
         * method returns at once because the keySet loop cannot continue after the map changes.
         */
        public void OnActivityDestroyed(@NonNull Activity activity) {
            for (View bannerView : _bannerViews.keySet()) {
                if (activity.equals(bannerView.getContext())) {
                    // The view is removed from the map before the subclass unloads it, so any
                    // callback fired during unloading is claimed by no instance.
                    _bannerViews.remove(bannerView);
                    _adMediatorBridgeHelper.UnloadBanner(bannerView);
                    return;
                }
            }
            if (activity.equals(_focusedActivity)) {
                _focusedActivity = null;
            }
        }
    }

    /**
     * Tracks one interstitial reference per live activity for a single ad unit, mirroring the
     * banner lifecycle logic without views. Only the focused activity's reference is shown or
     * reported.
     */
    private static final class InterstitialAdInstance implements PlatformHelper.IvoryActivityLifecycleListener {
        /**
         * References are opaque objects, so the owning activity is stored beside each one along
         * with its state.
         */
        private static final class InterstitialReferenceInfo {
            final Activity activity;
            State state;

            InterstitialReferenceInfo(Activity activity, State state) {
                this.activity = activity;
                this.state = state;
            }
        }

        /**
         * Usual flow: Loading to Loaded or LoadFailed, Loaded to Expired or Showing, and Showing
         * to ReadyToLoad on hidden; Reload then returns it to Loading.
         */
        private enum State {
            ReadyToLoad,
            Loading,
            Loaded,
            LoadFailed,
            Expired,
            Showing,
        }

        private final AdMediatorBridgeHelper _adMediatorBridgeHelper;
        private final String _adUnitId;
        private final String _bidderName;
        private final JSONObject _bidderParamsJSON;
        private Activity _focusedActivity = null;
        /**
         * Maps each subclass reference to its activity and state; lookups use the reference's
         * equals and hashCode.
         */
        private HashMap<Object, InterstitialReferenceInfo> _interstitialReferences = new HashMap<>();

        /**
         * Every reference starts in Loading, and no loading event is sent to native code during
         * construction.
         */
        InterstitialAdInstance(@NonNull AdMediatorBridgeHelper adMediatorBridgeHelper
                , @NonNull String adUnitId, @Nullable String bidderName, @Nullable JSONObject bidderParamsJSON) {
            _adMediatorBridgeHelper = adMediatorBridgeHelper;
            _adUnitId = adUnitId;
            _bidderName = bidderName;
            _bidderParamsJSON = bidderParamsJSON;
            _focusedActivity = PlatformHelper.Instance.GetActivity();
            for (Activity activity : PlatformHelper.Instance.GetActivities()) {
                if(activity.isFinishing()) {
                    continue;
                }
                Object interstitialReference = _adMediatorBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
                if(interstitialReference != null) {
                    _interstitialReferences.put(interstitialReference, new InterstitialReferenceInfo(activity, State.Loading));
                }
            }

            PlatformHelper.Instance.AddIvoryActivityLifecycleListener(this);
        }

        /**
         * Each reference is unloaded and the map cleared, so later callbacks for them are claimed
         * by no instance.
         */
        void Destroy() {
            for (Object interstitialReference : _interstitialReferences.keySet()) {
                _adMediatorBridgeHelper.UnloadInterstitial(interstitialReference);
            }
            _interstitialReferences.clear();

            PlatformHelper.Instance.RemoveIvoryActivityLifecycleListener(this);
        }

        /**
         * With isReload true, anything not Loading is reloaded, including Loaded and Showing; with
         * false, only ReadyToLoad, LoadFailed and Expired. For example, with a focused Expired
         * reference, Reload(false) reloads it and returns true if the subclass accepts.
         */
        boolean Reload(boolean isReload) {
            boolean hasInterstitialReferenceToLoadForCurrentActivity = false;
            for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                InterstitialReferenceInfo interstitialReferenceInfo = interstitialReferenceEntry.getValue();
                if ((isReload && interstitialReferenceInfo.state != State.Loading) // Let reload interstitial that is not loading
                        || interstitialReferenceInfo.state == State.ReadyToLoad
                        // Only reload already loaded failed or expired. Let loading to carry on and abandon destroyed references in onActivityDestroyed.
                        || interstitialReferenceInfo.state == State.LoadFailed
                        || interstitialReferenceInfo.state == State.Expired) {
                    if (_adMediatorBridgeHelper.ReloadInterstitial(interstitialReferenceEntry.getKey())) {
                        interstitialReferenceInfo.state = State.Loading;
                        if (interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                            hasInterstitialReferenceToLoadForCurrentActivity = true;
                            _adMediatorBridgeHelper.OnInterstitialLoadingNative(this);
                        }
                    }
                }
            }
            return hasInterstitialReferenceToLoadForCurrentActivity;
        }

        /**
         * Returns false when there is no focus, when the focused activity is finishing, or when no
         * reference belongs to it; otherwise the subclass's show result is returned.
         */
        boolean Show() {
            if (_focusedActivity != null && !_focusedActivity.isFinishing()) {
                for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                    InterstitialReferenceInfo interstitialReferenceInfo = interstitialReferenceEntry.getValue();
                    if (_focusedActivity.equals(interstitialReferenceInfo.activity)) {
                        return _adMediatorBridgeHelper.ShowInterstitial(interstitialReferenceEntry.getKey());
                    }
                }
            }
            return false;
        }

        /**
         * Loadedness comes from the subclass, not from the tracked state, so it reflects the
         * network's own view of the focused reference.
         */
        boolean IsLoaded() {
            if (_focusedActivity != null && !_focusedActivity.isFinishing()) {
                for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                    InterstitialReferenceInfo interstitialReferenceInfo = interstitialReferenceEntry.getValue();
                    if (_focusedActivity.equals(interstitialReferenceInfo.activity)) {
                        return _adMediatorBridgeHelper.IsInterstitialLoaded(interstitialReferenceEntry.getKey());
                    }
                }
            }
            return false;
        }

        /**
         * The state always changes for a tracked reference, but the native event is sent only when
         * that reference belongs to the focused activity.
         */
        public boolean OnInterstitialReferenceLoaded(@NonNull Object interstitialReference) {
            if(_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    interstitialReferenceInfo.state = State.Loaded;
                    if(interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adMediatorBridgeHelper.OnInterstitialLoadedNative(this);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        public boolean OnInterstitialReferenceLoadFailed(@NonNull Object interstitialReference
                , @NonNull String error) {
            if(_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    interstitialReferenceInfo.state = State.LoadFailed;
                    if (interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adMediatorBridgeHelper.OnInterstitialLoadFailedNative(this, error);
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Showing is recorded before any native notice so a focus change can replay it as a
         * will-show event.
         */
        public boolean OnInterstitialReferenceWillShow(@NonNull Object interstitialReference) {
            if(_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    interstitialReferenceInfo.state = State.Showing;
                    if(interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adMediatorBridgeHelper.OnInterstitialWillShowNative(this);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        /**
         * ReadyToLoad marks the reference as used up; Reload(false) will request a fresh ad for
         * it.
         */
        public boolean OnInterstitialReferenceHidden(@NonNull Object interstitialReference) {
            if(_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    interstitialReferenceInfo.state = State.ReadyToLoad;
                    if(interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adMediatorBridgeHelper.OnInterstitialHiddenNative(this);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        public boolean OnInterstitialReferenceExpired(@NonNull Object interstitialReference) {
            if(_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    interstitialReferenceInfo.state = State.Expired;
                    if(interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adMediatorBridgeHelper.OnInterstitialExpiredNative(this);
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Mirrors the banner logic: adopt the focus if none is set, skip activities that already
         * have a reference, and otherwise load one and report loading only when the activity is
         * focused.
         */
        public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            if (_focusedActivity == null) {
                _focusedActivity = activity;
            }

            for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                InterstitialReferenceInfo interstitialReferenceInfo = interstitialReferenceEntry.getValue();
                if (activity.equals(interstitialReferenceInfo.activity)) {
                    return;
                }
            }
            Object interstitialReference = _adMediatorBridgeHelper.LoadInterstitial(activity
                    , _adUnitId, _bidderName, _bidderParamsJSON);
            if(interstitialReference != null) {
                _interstitialReferences.put(interstitialReference, new InterstitialReferenceInfo(activity, State.Loading));
                if (activity.equals(_focusedActivity)) {
                    _adMediatorBridgeHelper.OnInterstitialLoadingNative(this);
                }
            }
        }

        /**
         * Unlike banners, nothing is moved on resume; the state is replayed only when the focus
         * actually changed.
         */
        public void OnActivityResumed(@NonNull Activity activity) {
            boolean focusChanged = false;
            if (!activity.equals(_focusedActivity)) {
                _focusedActivity = activity;
                focusChanged = true;
            }
            if(focusChanged) {
                for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                    InterstitialReferenceInfo interstitialReferenceInfo = interstitialReferenceEntry.getValue();
                    if (activity.equals(interstitialReferenceInfo.activity)) {
                        switch (interstitialReferenceInfo.state) {
                            // ReadyToLoad is replayed as hidden because it is the state left after
                            // an ad was dismissed.
                            case ReadyToLoad:
                                _adMediatorBridgeHelper.OnInterstitialHiddenNative(this);
                                break;
                            case Loading:
                                _adMediatorBridgeHelper.OnInterstitialLoadingNative(this);
                                break;
                            case Loaded:
                                _adMediatorBridgeHelper.OnInterstitialLoadedNative(this);
                                break;
                            case LoadFailed:
                                _adMediatorBridgeHelper.OnInterstitialLoadFailedNative(this, "Has failed to load in background");
                                break;
                            case Expired:
                                _adMediatorBridgeHelper.OnInterstitialExpiredNative(this);
                                break;
                            case Showing:
                                _adMediatorBridgeHelper.OnInterstitialWillShowNative(this);
                                break;
                        }
                        break;
                    }
                }
            }
        }

        public void OnActivityPaused(@NonNull Activity activity) { }

        public void OnActivityStarted(@NonNull Activity activity) { }

        public void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        public void OnActivityStopped(@NonNull Activity activity) { }

        /**
         * Same removal rule as for banners: drop and unload the destroyed activity's reference,
         * then return before the entry-set loop continues.
         */
        public void OnActivityDestroyed(@NonNull Activity activity) {
            for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                InterstitialReferenceInfo interstitialReferenceInfo = interstitialReferenceEntry.getValue();
                if(activity.equals(interstitialReferenceInfo.activity)) {
                    Object interstitialReference = interstitialReferenceEntry.getKey();
                    // The entry is removed before the subclass unloads the reference, so callbacks
                    // fired during unloading find no owner.
                    _interstitialReferences.remove(interstitialReference);
                    _adMediatorBridgeHelper.UnloadInterstitial(interstitialReference);
                    return;
                }
            }
            if (activity.equals(_focusedActivity)) {
                _focusedActivity = null;
            }
        }
    }
}
