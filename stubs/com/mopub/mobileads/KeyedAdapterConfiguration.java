// Stand-in for the base of MoPub's mediated-network adapter configurations (not part of this
// project): MoPub instantiates each by class name; initialization succeeds when the mediated
// configuration holds the network's key.
package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

abstract class KeyedAdapterConfiguration extends BaseAdapterConfiguration {
    private final String _networkName;
    private final String _key;

    KeyedAdapterConfiguration(@NonNull String networkName, @NonNull String key) {
        _networkName = networkName;
        _key = key;
    }

    @NonNull
    @Override
    public String getAdapterVersion() {
        return "1.0.0";
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        return null;
    }

    @NonNull
    @Override
    public String getMoPubNetworkName() {
        return _networkName;
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return "1.0.0";
    }

    /**
     * Only checks that the key has a non-empty value and reports at once, where real MoPub
     * adapters also start the network's own SDK with that value.
     */
    @Override
    public void initializeNetwork(@NonNull Context context, @Nullable Map<String, String> configuration, @NonNull OnNetworkInitializationFinishedListener listener) {
        String value = configuration == null ? null : configuration.get(_key);
        listener.onNetworkInitializationFinished(getClass(), value != null && !value.isEmpty() ? MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS : MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    }
}
