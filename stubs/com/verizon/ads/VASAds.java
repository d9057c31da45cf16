// Stand-in for Verizon's ad SDK (not part of this project): initialization logs the site id.
package com.verizon.ads;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

public final class VASAds {
    private VASAds() {
    }

    public static boolean initialize(@NonNull Application application, @NonNull String siteId) {
        Log.i("Verizon", "Initialized with site " + siteId);
        return true;
    }
}
