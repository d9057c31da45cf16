// Stand-in for the consent SDK's public API (not part of this project): the cross-device profile
// whose consent startSDK uses.
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTProfileSyncParams {
    private final String _syncProfile;
    private final String _syncProfileAuth;
    private final String _identifier;

    private OTProfileSyncParams(OTProfileSyncParamsBuilder builder) {
        _syncProfile = builder._syncProfile;
        _syncProfileAuth = builder._syncProfileAuth;
        _identifier = builder._identifier;
    }

    public String getSyncProfile() {
        return _syncProfile;
    }

    public String getSyncProfileAuth() {
        return _syncProfileAuth;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public static class OTProfileSyncParamsBuilder {
        private String _syncProfile;
        private String _syncProfileAuth;
        private String _identifier;

        public static OTProfileSyncParamsBuilder newInstance() {
            return new OTProfileSyncParamsBuilder();
        }

        public OTProfileSyncParamsBuilder setSyncProfile(String syncProfile) {
            _syncProfile = syncProfile;
            return this;
        }

        public OTProfileSyncParamsBuilder setSyncProfileAuth(String syncProfileAuth) {
            _syncProfileAuth = syncProfileAuth;
            return this;
        }

        public OTProfileSyncParamsBuilder setIdentifier(String identifier) {
            _identifier = identifier;
            return this;
        }

        public OTProfileSyncParams build() {
            return new OTProfileSyncParams(this);
        }
    }
}
