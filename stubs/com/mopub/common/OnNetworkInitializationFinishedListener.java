// Stand-in for MoPub's network initialization listener (not part of this project): an adapter
// configuration reports how its network's initialization ended.
package com.mopub.common;

import androidx.annotation.NonNull;

import com.mopub.mobileads.MoPubErrorCode;

public interface OnNetworkInitializationFinishedListener {
    void onNetworkInitializationFinished(@NonNull Class<? extends BaseAdapterConfiguration> clazz, @NonNull MoPubErrorCode moPubErrorCode);
}
