// Stand-in for MoPub's InMobi adapter configuration (not part of this project): MoPub instantiates it
// by class name; initialization succeeds when the mediated configuration holds "accountid".
package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

public class InMobiAdapterConfiguration extends BaseAdapterConfiguration {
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
        return "inmobi";
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return "1.0.0";
    }

    @Override
    public void initializeNetwork(@NonNull Context context, @Nullable Map<String, String> configuration, @NonNull OnNetworkInitializationFinishedListener listener) {
        boolean configured = configuration != null && configuration.get("accountid") != null && !configuration.get("accountid").isEmpty();
        listener.onNetworkInitializationFinished(InMobiAdapterConfiguration.class, configured ? MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS : MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    }
}
