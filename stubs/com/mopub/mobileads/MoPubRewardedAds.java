// Stand-in for MoPub's rewarded ads (not part of this project): one global listener; a load reports
// success (the ad is then held for its ad unit) or the code given to FailNextLoad on the main looper;
// showing a held ad opens a full-screen dialog where MoPub shows ads and reports started; a tap on
// it reports clicked; closing it reports completed with the reward set for its ad unit (else MoPub's
// no-reward: an empty label and 0), then closed. Showing none reports a show error.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MoPubRewardedAds {
    static MoPubRewardedAdListener _listener = null;
    private static MoPubErrorCode _nextLoadError = null;
    private static final Set<String> _loadedAdUnitIds = new HashSet<>();
    private static final Map<String, MoPubReward> _rewards = new HashMap<>();

    private MoPubRewardedAds() {
    }

    /** Makes the next rewarded load fail with the given code. */
    public static void FailNextLoad(@Nullable MoPubErrorCode errorCode) {
        _nextLoadError = errorCode;
    }

    /** The reward that a completed ad of this unit grants, as MoPub's server would configure it. */
    public static void SetReward(@NonNull String adUnitId, @NonNull String label, int amount) {
        _rewards.put(adUnitId, MoPubReward.success(label, amount));
    }

    public static void setRewardedAdListener(@Nullable MoPubRewardedAdListener listener) {
        _listener = listener;
    }

    public static void loadRewardedAd(@NonNull String adUnitId) {
        MoPubErrorCode error = _nextLoadError;
        _nextLoadError = null;
        _loadedAdUnitIds.remove(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                _loadedAdUnitIds.add(adUnitId);
            }
            if (_listener != null && error != null) {
                _listener.onRewardedAdLoadFailure(adUnitId, error);
            } else if (_listener != null) {
                _listener.onRewardedAdLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedAd(@NonNull String adUnitId) {
        return _loadedAdUnitIds.contains(adUnitId);
    }

    public static void showRewardedAd(@NonNull String adUnitId) {
        if (_loadedAdUnitIds.remove(adUnitId)) {
            MoPubReward reward = _rewards.getOrDefault(adUnitId, MoPubReward.success("", 0));
            MoPubInterstitial.ShowFullScreen(MoPub.AdContext(), () -> Post(listener -> listener.onRewardedAdClicked(adUnitId)), () -> {
                Post(listener -> listener.onRewardedAdCompleted(Collections.singleton(adUnitId), reward));
                Post(listener -> listener.onRewardedAdClosed(adUnitId));
            });
            Post(listener -> listener.onRewardedAdStarted(adUnitId));
        } else {
            Post(listener -> listener.onRewardedAdShowError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE));
        }
    }

    private interface Report {
        void To(MoPubRewardedAdListener listener);
    }

    private static void Post(Report report) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (_listener != null) {
                report.To(_listener);
            }
        });
    }
}
