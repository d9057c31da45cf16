// Stand-in for MoPub's log (not part of this project): at DEBUG level each line goes to every added
// logger as (calling class, calling method, ad network id or null, event and arguments), and to Log.
package com.mopub.common.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class MoPubLog {
    public enum LogLevel { DEBUG, NONE }

    public enum AdapterLogEvent {
        CUSTOM, LOAD_SUCCESS, LOAD_FAILED, SHOW_ATTEMPTED, SHOW_SUCCESS,
        WILL_APPEAR, DID_APPEAR, WILL_DISAPPEAR, DID_DISAPPEAR
    }

    private static LogLevel _logLevel = LogLevel.NONE;
    private static final List<MoPubLogger> _loggers = new ArrayList<>();

    private MoPubLog() {
    }

    public static void setLogLevel(@NonNull LogLevel logLevel) {
        _logLevel = logLevel;
    }

    public static void addLogger(@NonNull MoPubLogger logger) {
        _loggers.add(logger);
    }

    public static void log(@NonNull AdapterLogEvent event, @Nullable Object... args) {
        Dispatch(null, event, args);
    }

    public static void log(@Nullable String adNetworkId, @NonNull AdapterLogEvent event, @Nullable Object... args) {
        Dispatch(adNetworkId, event, args);
    }

    private static void Dispatch(@Nullable String identifier, @NonNull AdapterLogEvent event, @Nullable Object[] args) {
        StringBuilder message = new StringBuilder(event.name());
        if (args != null) {
            for (Object arg : args) {
                message.append(' ').append(arg);
            }
        }
        // The caller is the first frame outside this class.
        String className = null;
        String methodName = null;
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (!frame.getClassName().equals(MoPubLog.class.getName())) {
                className = frame.getClassName().substring(frame.getClassName().lastIndexOf('.') + 1);
                methodName = frame.getMethodName();
                break;
            }
        }
        Log.d("MoPub", "[" + className + "][" + methodName + "] [" + identifier + "] " + message);
        if (_logLevel == LogLevel.DEBUG) {
            for (MoPubLogger logger : new ArrayList<>(_loggers)) {
                logger.log(className, methodName, identifier, message.toString());
            }
        }
    }
}
