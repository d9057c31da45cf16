// Stand-in for MoPub's rewarded ad listener (not part of this project).
package com.mopub.mobileads;

import androidx.annotation.NonNull;

import com.mopub.common.MoPubReward;

import java.util.Set;

public interface MoPubRewardedAdListener {
    void onRewardedAdLoadSuccess(@NonNull String adUnitId);
    void onRewardedAdLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode);
    void onRewardedAdStarted(@NonNull String adUnitId);
    void onRewardedAdShowError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode);
    void onRewardedAdClicked(@NonNull String adUnitId);
    void onRewardedAdClosed(@NonNull String adUnitId);
    void onRewardedAdCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward);
}
