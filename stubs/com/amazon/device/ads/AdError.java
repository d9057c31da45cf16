// Stand-in for Amazon's ads SDK (not part of this project): why a bid or an ad load failed.
package com.amazon.device.ads;

import androidx.annotation.NonNull;

public class AdError {
    public enum ErrorCode { INTERNAL_ERROR, REQUEST_ERROR, NETWORK_ERROR, NETWORK_TIMEOUT, NO_FILL }

    private final ErrorCode _code;
    private final String _message;

    public AdError(@NonNull ErrorCode code, @NonNull String message) {
        _code = code;
        _message = message;
    }

    @NonNull
    public ErrorCode getCode() {
        return _code;
    }

    @NonNull
    public String getMessage() {
        return _message;
    }
}
