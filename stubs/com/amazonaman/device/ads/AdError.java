// Stand-in for the Amazon Mobile Ad Network SDK (not part of this project): why a load failed.
package com.amazonaman.device.ads;

public final class AdError {
    public enum ErrorCode { INTERNAL_ERROR, REQUEST_ERROR, NETWORK_ERROR, NETWORK_TIMEOUT, NO_FILL }

    private final ErrorCode _code;
    private final String _message;

    public AdError(ErrorCode code, String message) {
        _code = code;
        _message = message;
    }

    public ErrorCode getCode() {
        return _code;
    }

    public String getMessage() {
        return _message;
    }
}
