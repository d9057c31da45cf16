// Stand-in for the MoPub SDK's entry point (not part of this project): initializeSdk instantiates
// each additional network configuration by class name (an absent one is logged and skipped), calls
// its initializeNetwork with its mediated configuration, then reports on the main looper.
// Activity lifecycle events are logged through MoPubLog; full-screen ads show on the activity last
// resumed, else on the context the SDK was initialized with.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;

public final class MoPub {
    private static boolean _sdkInitialized = false;
    private static Context _adContext = null;

    private MoPub() {
    }

    public static void initializeSdk(@NonNull Context context, @NonNull SdkConfiguration sdkConfiguration, @NonNull SdkInitializationListener sdkInitializationListener) {
        _adContext = context;
        if (sdkConfiguration._logLevel != null) {
            MoPubLog.setLogLevel(sdkConfiguration._logLevel);
        }
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, "Initializing with ad unit", sdkConfiguration._adUnitId);
        for (String className : sdkConfiguration._additionalNetworks) {
            BaseAdapterConfiguration adapterConfiguration;
            try {
                adapterConfiguration = (BaseAdapterConfiguration) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, "Skipping adapter configuration", className, e);
                continue;
            }
            adapterConfiguration.initializeNetwork(context, sdkConfiguration._mediatedNetworkConfigurations.get(className), new OnNetworkInitializationFinishedListener() {
                @Override
                public void onNetworkInitializationFinished(@NonNull Class<? extends BaseAdapterConfiguration> clazz, @NonNull MoPubErrorCode moPubErrorCode) {
                    MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, clazz.getSimpleName(), adapterConfiguration.getMoPubNetworkName(), moPubErrorCode);
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            _sdkInitialized = true;
            sdkInitializationListener.onInitializationFinished();
        });
    }

    public static boolean isSdkInitialized() {
        return _sdkInitialized;
    }

    /** Where a full-screen ad shows. */
    public static Context AdContext() {
        return _adContext;
    }

    public static void onCreate(@NonNull Activity activity) {
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, activity.getLocalClassName());
    }

    public static void onStart(@NonNull Activity activity) {
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, activity.getLocalClassName());
    }

    public static void onResume(@NonNull Activity activity) {
        _adContext = activity;
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, activity.getLocalClassName());
    }

    public static void onPause(@NonNull Activity activity) {
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, activity.getLocalClassName());
    }

    public static void onStop(@NonNull Activity activity) {
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, activity.getLocalClassName());
    }

    public static void onDestroy(@NonNull Activity activity) {
        MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, activity.getLocalClassName());
    }
}
