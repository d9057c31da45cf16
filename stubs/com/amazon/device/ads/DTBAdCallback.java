// Stand-in for Amazon Publisher Services' bid callback (not part of this project).
package com.amazon.device.ads;

import androidx.annotation.NonNull;

public interface DTBAdCallback {
    void onFailure(@NonNull AdError adError);
    void onSuccess(@NonNull DTBAdResponse dtbAdResponse);
}
