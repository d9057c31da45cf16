// Stand-in for Facebook Audience Network's entry point (not part of this project): initialization
// built from settings reports to its listener on the main looper, after which it is initialized.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

public final class AudienceNetworkAds {
    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        InitResult() {
        }
    }

    public static final class InitSettingsBuilder {
        private InitListener _listener = null;

        InitSettingsBuilder() {
        }

        @NonNull
        public InitSettingsBuilder withInitListener(@NonNull InitListener listener) {
            _listener = listener;
            return this;
        }

        public void initialize() {
            Log.i("AudienceNetwork", "Initializing");
            new Handler(Looper.getMainLooper()).post(() -> {
                _initialized = true;
                if (_listener != null) {
                    _listener.onInitialized(new InitResult());
                }
            });
        }
    }

    private static boolean _initialized = false;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(@NonNull Context context) {
        return _initialized;
    }

    @NonNull
    public static InitSettingsBuilder buildInitSettings(@NonNull Context context) {
        return new InitSettingsBuilder();
    }
}
