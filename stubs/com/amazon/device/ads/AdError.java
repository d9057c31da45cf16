// Stand-in for Amazon Publisher Services' bid error (not part of this project): its message.
package com.amazon.device.ads;

import androidx.annotation.NonNull;

public class AdError {
    private final String _message;

    public AdError(@NonNull String message) {
        _message = message;
    }

    @NonNull
    public String getMessage() {
        return _message;
    }
}
