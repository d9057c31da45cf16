// Stand-in for the MoPub SDK (not part of this project): the static callbacks through which rewarded-video adapters
// report to MoPub; each is logged and kept for the caller to read.
package com.mopub.mobileads;

import android.util.Log;

import com.mopub.common.MoPubReward;

import java.util.ArrayList;
import java.util.List;

public final class MoPubRewardedVideoManager {
    /** Each callback MoPub heard: "event adapter networkId [detail]", oldest first. */
    public static final List<String> heard = new ArrayList<>();

    private MoPubRewardedVideoManager() {
    }

    private static void Heard(String event, Class<? extends CustomEventRewardedVideo> adapter, String networkId, Object detail) {
        String entry = event + " " + adapter.getSimpleName() + " " + networkId + (detail == null ? "" : " " + detail);
        Log.i("MoPub", entry);
        heard.add(entry);
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> adapter, String networkId) {
        Heard("loaded", adapter, networkId, null);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> adapter, String networkId, MoPubErrorCode errorCode) {
        Heard("failed", adapter, networkId, errorCode.name());
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> adapter, String networkId) {
        Heard("started", adapter, networkId, null);
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> adapter, String networkId) {
        Heard("clicked", adapter, networkId, null);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> adapter, String networkId, MoPubReward reward) {
        Heard("completed", adapter, networkId, reward.getAmount());
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> adapter, String networkId) {
        Heard("closed", adapter, networkId, null);
    }
}
