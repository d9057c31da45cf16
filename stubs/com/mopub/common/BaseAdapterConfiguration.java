// Stand-in for MoPub's adapter configuration base (not part of this project): MoPub instantiates
// each additional network's configuration by class name and calls initializeNetwork.
package com.mopub.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public abstract class BaseAdapterConfiguration {
    @NonNull
    public abstract String getAdapterVersion();

    @Nullable
    public abstract String getBiddingToken(@NonNull Context context);

    @NonNull
    public abstract String getMoPubNetworkName();

    @NonNull
    public abstract String getNetworkSdkVersion();

    public abstract void initializeNetwork(@NonNull Context context, @Nullable Map<String, String> configuration, @NonNull OnNetworkInitializationFinishedListener listener);
}
