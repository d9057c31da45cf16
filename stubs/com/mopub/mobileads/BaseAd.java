// Stand-in for the MoPub SDK's adapter API (not part of this project): the base of an adapter that MoPub loads,
// which reports to MoPub through its load and interaction listeners.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.common.LifecycleListener;

public abstract class BaseAd {
    public interface LoadListener {
        void onAdLoaded();

        void onAdLoadFailed(MoPubErrorCode errorCode);
    }

    public interface InteractionListener {
        void onAdExpanded();

        void onAdCollapsed();
    }

    protected LoadListener mLoadListener;
    protected InteractionListener mInteractionListener;

    protected abstract boolean checkAndInitializeSdk(Activity activity, AdData adData) throws Exception;

    protected abstract void load(Context context, AdData adData) throws Exception;

    protected View getAdView() {
        return null;
    }

    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();

    protected abstract LifecycleListener getLifecycleListener();

    /** MoPub's part: hands the listeners to the adapter and loads it. */
    public final void internalLoad(Activity activity, AdData adData, LoadListener loadListener, InteractionListener interactionListener) throws Exception {
        mLoadListener = loadListener;
        mInteractionListener = interactionListener;
        checkAndInitializeSdk(activity, adData);
        load(activity, adData);
    }

    public final View internalGetAdView() {
        return getAdView();
    }

    public final void internalInvalidate() {
        onInvalidate();
    }
}
