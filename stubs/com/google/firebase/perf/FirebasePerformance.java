// Stand-in for Firebase Performance Monitoring (not part of this project): the
// collection flag and the traces created in the current application.
package com.google.firebase.perf;

import android.app.ActivityThread;
import android.app.Application;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public final class FirebasePerformance {
    private static FirebasePerformance _instance;
    private final Application _application;

    public final List<Trace> traces = new ArrayList<>();
    public boolean collectionEnabled = true;

    private FirebasePerformance(Application application) {
        _application = application;
    }

    public static synchronized FirebasePerformance getInstance() {
        Application application = ActivityThread.currentApplication();
        // Unlike the library's single instance, this stub makes a fresh one, with no traces,
        // whenever the current application changes.
        if (_instance == null || _instance._application != application) {
            _instance = new FirebasePerformance(application);
        }
        return _instance;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public Trace newTrace(String name) {
        Trace trace = new Trace(name);
        traces.add(trace);
        return trace;
    }
}
