// Stand-in for MoPub's SDK configuration (not part of this project): the ad unit, log level, the
// additional network configuration class names and their mediated configurations.
package com.mopub.common;

import androidx.annotation.NonNull;

import com.mopub.common.logging.MoPubLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SdkConfiguration {
    final String _adUnitId;
    final MoPubLog.LogLevel _logLevel;
    final List<String> _additionalNetworks;
    final Map<String, Map<String, String>> _mediatedNetworkConfigurations;

    private SdkConfiguration(Builder builder) {
        _adUnitId = builder._adUnitId;
        _logLevel = builder._logLevel;
        _additionalNetworks = new ArrayList<>(builder._additionalNetworks);
        _mediatedNetworkConfigurations = new HashMap<>(builder._mediatedNetworkConfigurations);
    }

    public static final class Builder {
        private final String _adUnitId;
        private MoPubLog.LogLevel _logLevel = null;
        private final List<String> _additionalNetworks = new ArrayList<>();
        private final Map<String, Map<String, String>> _mediatedNetworkConfigurations = new HashMap<>();

        public Builder(@NonNull String adUnitId) {
            _adUnitId = adUnitId;
        }

        @NonNull
        public Builder withLogLevel(@NonNull MoPubLog.LogLevel logLevel) {
            _logLevel = logLevel;
            return this;
        }

        @NonNull
        public Builder withAdditionalNetwork(@NonNull String adapterConfigurationClassName) {
            _additionalNetworks.add(adapterConfigurationClassName);
            return this;
        }

        @NonNull
        public Builder withMediatedNetworkConfiguration(@NonNull String adapterConfigurationClassName, @NonNull Map<String, String> configuration) {
            _mediatedNetworkConfigurations.put(adapterConfigurationClassName, configuration);
            return this;
        }

        @NonNull
        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
