// Stand-in for Tapjoy's SDK (not part of this project): connect logs its key and flags and reports
// success to its listener on the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Hashtable;

public final class Tapjoy {
    private Tapjoy() {
    }

    public static boolean connect(@NonNull Context context, @NonNull String sdkKey, @Nullable Hashtable<String, ?> connectFlags, @Nullable TJConnectListener listener) {
        Log.i("Tapjoy", "Connecting with key " + sdkKey + " and flags " + connectFlags);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onConnectSuccess);
        }
        return true;
    }
}
