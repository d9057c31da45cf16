// Stand-in for the Amazon Mobile Ad Network SDK (not part of this project): app key, testing and logging flags.
package com.amazonaman.device.ads;

import android.util.Log;

public final class AdRegistration {
    /** What the adapter set, kept for the caller to read. */
    public static String appKey;
    public static boolean testing;
    public static boolean logging;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        Log.i("AMAN", "setAppKey(" + key + ")");
        appKey = key;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static String getVersion() {
        return "stand-in-1.0";
    }
}
