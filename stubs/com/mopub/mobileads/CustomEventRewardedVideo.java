// Stand-in for the MoPub SDK's adapter API (not part of this project): the base of a rewarded-video adapter, which
// reports to MoPub through MoPubRewardedVideoManager's static callbacks.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedVideo {
    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    protected abstract void onInvalidate();

    protected abstract String getAdNetworkId();

    protected abstract LifecycleListener getLifecycleListener();

    /** MoPub's part: initializes the network and, once it is ready, loads. */
    public final void internalLoad(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        if (checkAndInitializeSdk(activity, localExtras, serverExtras)) {
            loadWithSdkInitialized(activity, localExtras, serverExtras);
        }
    }

    public final boolean internalHasVideo() {
        return hasVideoAvailable();
    }

    public final void internalShow() {
        showVideo();
    }

    public final void internalInvalidate() {
        onInvalidate();
    }
}
