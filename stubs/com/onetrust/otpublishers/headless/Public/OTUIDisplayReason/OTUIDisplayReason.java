// Stand-in for the consent SDK's public API (not part of this project): why a consent view opened.
package com.onetrust.otpublishers.headless.Public.OTUIDisplayReason;

public class OTUIDisplayReason {
    private final int _responseCode;

    public OTUIDisplayReason(int responseCode) {
        _responseCode = responseCode;
    }

    public int getResponseCode() {
        return _responseCode;
    }
}
