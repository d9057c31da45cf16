// Stand-in for InMobi's SDK (not part of this project): logs the account id and GDPR consent;
// initialization reports to its listener on the main looper.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class InMobiSdk {
    private InMobiSdk() {
    }

    public static void updateGDPRConsent(@Nullable JSONObject consent) {
        Log.i("InMobi", "GDPR consent " + consent);
    }

    public static void init(@NonNull Context context, @NonNull String accountId, @Nullable JSONObject consent, @NonNull SdkInitializationListener listener) {
        Log.i("InMobi", "Initializing account " + accountId + " with consent " + consent);
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
    }
}
