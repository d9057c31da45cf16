// Stand-in for Firebase Crashlytics (not part of this project): keeps the custom
// keys, log lines and non-fatal exceptions of the current application for the caller to read.
package com.google.firebase.crashlytics;

import android.app.ActivityThread;
import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics _instance;
    private final Application _application;

    public final Map<String, String> customKeys = new LinkedHashMap<>();
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();
    public boolean collectionEnabled = true;

    private FirebaseCrashlytics(Application application) {
        _application = application;
    }

    /**
     * A new instance is made whenever the current application changes, unlike the real library,
     * which ties it to the default Firebase app.
     */
    public static synchronized FirebaseCrashlytics getInstance() {
        Application application = ActivityThread.currentApplication();
        if (_instance == null || _instance._application != application) {
            _instance = new FirebaseCrashlytics(application);
        }
        return _instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        customKeys.putAll(keysAndValues.keysAndValues);
    }

    public void log(String message) {
        logs.add(message);
    }

    /**
     * Stores a null throwable too, unlike Crashlytics, which ignores it.
     */
    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
