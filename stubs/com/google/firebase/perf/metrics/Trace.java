// Stand-in for a Firebase Performance trace (not part of this project): its
// running time, metrics and attributes.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class Trace {
    public final String name;
    public final Map<String, Long> metrics = new HashMap<>();
    public final Map<String, String> attributes = new HashMap<>();
    public long startTime = -1;
    public long stopTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    /** Starts the trace; a trace that was started already keeps its first start. */
    public void start() {
        if (startTime < 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        if (startTime >= 0 && stopTime < 0) {
            stopTime = SystemClock.elapsedRealtime();
        }
    }

    public void incrementMetric(String metricName, long incrementBy) {
        metrics.merge(metricName, incrementBy, Long::sum);
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }
}
