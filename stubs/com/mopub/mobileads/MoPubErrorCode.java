// Stand-in for MoPub's error codes (not part of this project): the values that the callers name.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    ADAPTER_INITIALIZATION_SUCCESS,
    INTERNAL_ERROR,
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    NO_CONNECTION,
    UNSPECIFIED,
    VIDEO_NOT_AVAILABLE,
}
