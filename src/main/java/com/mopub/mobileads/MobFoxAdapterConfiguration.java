package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobfox.android.MobfoxSDK;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

/**
 * Registers the MobFox network with MoPub under the name "mobfox" and reports the adapter and
 * network SDK versions.
 */
public class MobFoxAdapterConfiguration extends BaseAdapterConfiguration {
  @NonNull
  private static final String ADAPTER_VERSION = "4.1.0.0";

  @NonNull
  private static final String MOPUB_NETWORK_NAME = "mobfox";

  @NonNull
  private static final String ADAPTER_NAME = MobFoxAdapterConfiguration.class.getSimpleName();

  @Override
  @NonNull
  public String getAdapterVersion() {
    return ADAPTER_VERSION;
  }

  @Nullable
  @Override
  public String getBiddingToken(@NonNull final Context context) {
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

  /**
   * Reads neither the configuration map nor the listener; it only initialises the MobFox SDK.
   */
  @Override
  public void initializeNetwork(@NonNull final Context context, @Nullable final Map<String, String> configuration,
                                @NonNull final OnNetworkInitializationFinishedListener listener) {
    MobfoxSDK.init(context);
  }

}
