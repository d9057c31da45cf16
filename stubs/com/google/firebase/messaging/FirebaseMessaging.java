// Stand-in for Firebase Cloud Messaging (not part of this project): the
// registration token and topic subscriptions of the current application.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class FirebaseMessaging {
    private static FirebaseMessaging _instance;
    private final Application _application;

    public final Set<String> topics = new LinkedHashSet<>();
    public boolean autoInitEnabled = true;
    /** This application's registration token; set it to null to make getToken fail. */
    public String token;

    private FirebaseMessaging(Application application) {
        _application = application;
        token = application.getPackageName() + ":" + UUID.randomUUID();
    }

    public static synchronized FirebaseMessaging getInstance() {
        Application application = ActivityThread.currentApplication();
        if (_instance == null || _instance._application != application) {
            _instance = new FirebaseMessaging(application);
        }
        return _instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public Task<String> getToken() {
        return token != null ? Tasks.forResult(token)
                : Tasks.forException(new IllegalStateException("No registration token"));
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
