package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravotra.android.BravotraSDK;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

/**
 * Registers the Bravotra network with MoPub under the name "bravotra" and reports the adapter and
 * network SDK versions.
 */
public class BravoTraAdapterConfiguration extends BaseAdapterConfiguration {
  @NonNull
  private static final String ADAPTER_VERSION = "4.1.0.0";

  @NonNull
  private static final String MOPUB_NETWORK_NAME = "bravotra";

  @NonNull
  private static final String ADAPTER_NAME = BravoTraAdapterConfiguration.class.getSimpleName();

  @Override
  @NonNull
  public String getAdapterVersion() {
    return ADAPTER_VERSION;
  }

  @Nullable
  @Override
  public String getBiddingToken(@NonNull final Context context) {
    // No bidding token is supplied, so this network takes no part in token-based bidding.
    return null;
  }

  @NonNull
  @Override
  public String getMoPubNetworkName() {
    return MOPUB_NETWORK_NAME;
  }

  @NonNull
  @Override
  public String getNetworkSdkVersion() {
    return "5.7.0";
  }

  @Override
  public void initializeNetwork(@NonNull final Context context, @Nullable final Map<String, String> configuration,
                                @NonNull final OnNetworkInitializationFinishedListener listener) {
    // The configuration map is not read, and initialisation uses only the context.
    BravotraSDK.init(context);
  }

}
