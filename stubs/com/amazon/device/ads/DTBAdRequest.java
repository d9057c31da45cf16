// Stand-in for Amazon Publisher Services' bid request (not part of this project): loadAd answers
// on the main looper with a bid for the first size set, or the error given to FailNextLoad.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DTBAdRequest {
    private static AdError _nextLoadError = null;
    private static int _bidCount = 0;

    private DTBAdSize[] _sizes = new DTBAdSize[0];

    /** Makes the next bid request fail with the given error. */
    public static void FailNextLoad(@Nullable AdError adError) {
        _nextLoadError = adError;
    }

    public void setSizes(@NonNull DTBAdSize... sizes) {
        _sizes = sizes;
    }

    public void loadAd(@NonNull DTBAdCallback callback) {
        AdError error = _nextLoadError != null ? _nextLoadError : (_sizes.length == 0 ? new AdError(AdError.ErrorCode.REQUEST_ERROR, "No size set") : null);
        _nextLoadError = null;
        DTBAdSize size = _sizes.length > 0 ? _sizes[0] : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.onFailure(error);
            } else {
                callback.onSuccess(new DTBAdResponse(size, ++_bidCount));
            }
        });
    }
}
