package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform side of the SDK: the application and its live activities, tracked from the start
 * activity on, fanned out to the SDK's lifecycle listeners; persistent data; small platform
 * services. Logging and the GDPR status come from the native core.
 */
public final class PlatformHelper implements Application.ActivityLifecycleCallbacks {
    static {
        // Its natives live in the core's library, which Ivory_Java loads as well.
        System.loadLibrary("ivorysdk");
    }

    public static final PlatformHelper Instance = new PlatformHelper();

    public enum DeviceType {
        Phone,
        Tablet,
    }

    public enum LogLevel {
        None,
        Error,
        Warning,
        All,
    }

    public enum SubjectToGDPRStatus {
        Initializing,
        SubjectToGDPR,
        NotSubjectToGDPR,
    }

    /** The activity lifecycle as the SDK's parts see it, for every live activity. */
    public interface IvoryActivityLifecycleListener {
        void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState);
        void OnActivityStarted(@NonNull Activity activity);
        void OnActivityResumed(@NonNull Activity activity);
        void OnActivityPaused(@NonNull Activity activity);
        void OnActivityStopped(@NonNull Activity activity);
        void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState);
        void OnActivityDestroyed(@NonNull Activity activity);
    }

    private Application _application;
    private Activity _focusedActivity;
    private final ArrayList<Activity> _activities = new ArrayList<>();
    private final ArrayList<IvoryActivityLifecycleListener> _listeners = new ArrayList<>();

    private PlatformHelper() {
    }

    /** Started by the start activity: tracks it and every activity after it. */
    public void Initialize(@NonNull Activity startActivity) {
        if (_application != startActivity.getApplication()) {
            _application = startActivity.getApplication();
            _activities.clear();
            _application.registerActivityLifecycleCallbacks(this);
        }
        if (!_activities.contains(startActivity)) {
            _activities.add(startActivity);
        }
        _focusedActivity = startActivity;
    }

    public Application GetApplication() {
        return _application;
    }

    /** The focused activity: the last one resumed, or null when none is live. */
    @Nullable
    public Activity GetActivity() {
        return _focusedActivity;
    }

    @NonNull
    public List<Activity> GetActivities() {
        return new ArrayList<>(_activities);
    }

    public void AddIvoryActivityLifecycleListener(@NonNull IvoryActivityLifecycleListener listener) {
        _listeners.add(listener);
    }

    public void RemoveIvoryActivityLifecycleListener(@NonNull IvoryActivityLifecycleListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (!_activities.contains(activity)) {
            _activities.add(activity);
        }
        for (IvoryActivityLifecycleListener listener : new ArrayList<>(_listeners)) {
            listener.OnActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        for (IvoryActivityLifecycleListener listener : new ArrayList<>(_listeners)) {
            listener.OnActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        _focusedActivity = activity;
        for (IvoryActivityLifecycleListener listener : new ArrayList<>(_listeners)) {
            listener.OnActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        for (IvoryActivityLifecycleListener listener : new ArrayList<>(_listeners)) {
            listener.OnActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        for (IvoryActivityLifecycleListener listener : new ArrayList<>(_listeners)) {
            listener.OnActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        for (IvoryActivityLifecycleListener listener : new ArrayList<>(_listeners)) {
            listener.OnActivitySaveInstanceState(activity, outState);
        }
    }

    /** A destroyed focused activity hands the focus to the newest activity still live. */
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        _activities.remove(activity);
        if (activity == _focusedActivity) {
            _focusedActivity = _activities.isEmpty() ? null : _activities.get(_activities.size() - 1);
        }
        for (IvoryActivityLifecycleListener listener : new ArrayList<>(_listeners)) {
            listener.OnActivityDestroyed(activity);
        }
    }

    /**
     * The application's default preferences, where consent SDKs also keep the IAB strings that
     * the debug panels read.
     */
    private SharedPreferences GetPreferences() {
        return _application.getSharedPreferences(_application.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public String GetPersistentData(@NonNull String key, String defaultValue) {
        return GetPreferences().getString(key, defaultValue);
    }

    public int GetPersistentData(@NonNull String key, int defaultValue) {
        return GetPreferences().getInt(key, defaultValue);
    }

    public boolean GetPersistentData(@NonNull String key, boolean defaultValue) {
        return GetPreferences().getBoolean(key, defaultValue);
    }

    public void SetPersistentData(@NonNull String key, String value) {
        GetPreferences().edit().putString(key, value).apply();
    }

    public void SetPersistentData(@NonNull String key, int value) {
        GetPreferences().edit().putInt(key, value).apply();
    }

    public void SetPersistentData(@NonNull String key, boolean value) {
        GetPreferences().edit().putBoolean(key, value).apply();
    }

    /** Runs at once on the main thread, else posts to it. */
    public void RunOnUiThread(@NonNull Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void CopyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) _application.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    public void OpenWebView(@NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (_focusedActivity != null) {
            _focusedActivity.startActivity(intent);
        } else {
            _application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** A DeviceType ordinal: a tablet has a smallest width of 600dp or more. */
    public int GetDeviceType() {
        Configuration configuration = _application.getResources().getConfiguration();
        return (configuration.smallestScreenWidthDp >= 600 ? DeviceType.Tablet : DeviceType.Phone).ordinal();
    }

    /** Everything is logged in a debuggable build, errors and warnings otherwise. */
    @NonNull
    public LogLevel GetLogLevel() {
        return (_application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? LogLevel.All : LogLevel.Warning;
    }

    @NonNull
    public SubjectToGDPRStatus GetSubjectToGDPRStatus() {
        return SubjectToGDPRStatus.values()[GetSubjectToGDPRStatusNative()];
    }

    public native boolean HasGDPRConsent();

    /** Whether an older version of the SDK stored a GDPR consent in persistent data. */
    public boolean Legacy_IsGDPRConsentSet() {
        return GetPreferences().contains("ivory_gdpr_consent");
    }

    public boolean Legacy_HasGDPRConsent() {
        return GetPersistentData("ivory_gdpr_consent", false);
    }

    public native void LogNative(@NonNull String message);
    public native void LogErrorNative(@NonNull String message);
    public native void LogWarningNative(@NonNull String message);

    private native int GetSubjectToGDPRStatusNative();
}
