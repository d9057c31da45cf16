// Stand-in for the consent SDK's public API (not part of this project): startSDK's optional
// location override and profile sync.
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
    private final String _countryCode;
    private final String _regionCode;
    private final OTProfileSyncParams _profileSyncParams;

    private OTSdkParams(SdkParamsBuilder builder) {
        _countryCode = builder._countryCode;
        _regionCode = builder._regionCode;
        _profileSyncParams = builder._profileSyncParams;
    }

    public String getOTCountryCode() {
        return _countryCode;
    }

    public String getOTRegionCode() {
        return _regionCode;
    }

    public OTProfileSyncParams getProfileSyncParams() {
        return _profileSyncParams;
    }

    public static class SdkParamsBuilder {
        private String _countryCode;
        private String _regionCode;
        private OTProfileSyncParams _profileSyncParams;

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setOTCountryCode(String countryCode) {
            _countryCode = countryCode;
            return this;
        }

        public SdkParamsBuilder setOTRegionCode(String regionCode) {
            _regionCode = regionCode;
            return this;
        }

        public SdkParamsBuilder setProfileSyncParams(OTProfileSyncParams profileSyncParams) {
            _profileSyncParams = profileSyncParams;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(this);
        }
    }
}
