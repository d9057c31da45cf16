/*
 * Configures the Amazon Mobile Ad Network SDK for MoPub mediation by reading an app key and test
 * and log flags from a string map, then reporting the outcome to MoPub's initialization listener.
 * InitializeAMAN and initializeNetwork share the static _IsInitialized flag, so the app key
 * reaches AdRegistration at most once per process, from whichever of them first sees a non-empty
 * key. The remaining getters report fixed names and versions and the SDK's own version.
 */
package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdRegistration;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class AMANAdapterConfiguration extends BaseAdapterConfiguration {
   private static final String _MoPubNetworkName = "AmazonMobileAdNetwork";
   private static final String _AdapterVersion = "6.0.0.0";

   static final String _AppKeyKey = "appKey";
   static final String _EnableTestingKey = "enableTesting";
   static final String _EnableLoggingKey = "enableLogging";

   /**
    * Becomes true only after a non-empty app key has been passed to AdRegistration.setAppKey, and
    * is never reset.
    */
   private static boolean _IsInitialized;

   /**
    * The flag guards only the app key; the testing and logging flags below are reapplied on every
    * call, so the latest map always wins.
    */
   public static void InitializeAMAN(@NonNull final Map<String, String> amazonConfig) {
      if (!_IsInitialized) {
         final String appKey = amazonConfig.get(_AppKeyKey);
         if (appKey != null && !appKey.isEmpty()) {
            _IsInitialized = true;
            AdRegistration.setAppKey(appKey);
         }
      }

      // Only the presence of the key matters, not its value, so "enableTesting" mapped to "false"
      // still turns testing on.
      if (amazonConfig.containsKey(_EnableTestingKey)) {
         AdRegistration.enableTesting(true);
      }else{
         AdRegistration.enableTesting(false);
      }

      if (amazonConfig.containsKey(_EnableLoggingKey)) {
         AdRegistration.enableLogging(true);
      }else{
         AdRegistration.enableLogging(false);
      }
   }

   @Override
   public void initializeNetwork(@NonNull Context context, @Nullable Map<String, String> configuration, @NonNull OnNetworkInitializationFinishedListener listener) {
      // A null map reports a configuration error and leaves any key already set by InitializeAMAN
      // untouched.
      if (configuration == null) {
         MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, AMANAdapterConfiguration.class.getSimpleName(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
         listener.onNetworkInitializationFinished(AMANAdapterConfiguration.class, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
         return;
      }

      final String amazonAppKey = configuration.get(_AppKeyKey);
      // This check runs before the flag test, so a missing key here fails even when InitializeAMAN
      // has already set one.
      if (amazonAppKey == null || amazonAppKey.isEmpty()) {
         MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, AMANAdapterConfiguration.class.getSimpleName(), "Could not retrieve the Amazon Mobile Ad Network appKey from `configuration` or AndroidManifest.xml");
         listener.onNetworkInitializationFinished(AMANAdapterConfiguration.class, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
         return;
      }

      //the app key is only set once, either here or by InitializeAMAN
      if (!_IsInitialized) {
         _IsInitialized = true;
         AdRegistration.setAppKey(amazonAppKey);
      }

      MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, AMANAdapterConfiguration.class.getSimpleName(), MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);

      listener.onNetworkInitializationFinished(AMANAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
   }

   @NonNull
   @Override
   public String getAdapterVersion() {
      return _AdapterVersion;
   }

   @Nullable
   @Override
   public String getBiddingToken(@NonNull Context context) {
      // No bidding token is offered for this network.
      return null;
   }

   @NonNull
   @Override
   public String getMoPubNetworkName() {
      return _MoPubNetworkName;
   }

   @NonNull
   @Override
   public String getNetworkSdkVersion() {
      return AdRegistration.getVersion();
   }
}
