// Stand-in for MoPub's logger interface (not part of this project): receives each MoPub log line.
package com.mopub.common.logging;

import androidx.annotation.Nullable;

public interface MoPubLogger {
    void log(@Nullable String className, @Nullable String methodName, @Nullable String identifier, @Nullable String message);
}
