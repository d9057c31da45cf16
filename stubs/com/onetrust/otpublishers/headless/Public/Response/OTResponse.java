// Stand-in for the consent SDK's public API (not part of this project): what startSDK reports.
package com.onetrust.otpublishers.headless.Public.Response;

public class OTResponse {
    private final int _responseCode;
    private final String _responseMessage;
    private final String _responseData;

    public OTResponse(int responseCode, String responseMessage, String responseData) {
        _responseCode = responseCode;
        _responseMessage = responseMessage;
        _responseData = responseData;
    }

    public int getResponseCode() {
        return _responseCode;
    }

    public String getResponseMessage() {
        return _responseMessage;
    }

    public String getResponseData() {
        return _responseData;
    }
}
