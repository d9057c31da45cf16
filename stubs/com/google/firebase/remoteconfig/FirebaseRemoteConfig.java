// Stand-in for Firebase Remote Config (not part of this project): defaults parsed
// from an XML resource, values fetched from serverValues (the caller's local stand-in for the
// server) no more often than the settings allow, activated on request.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig _instance;
    private final Application _application;

    /** What a fetch downloads; null makes fetches fail as with no connection. */
    public Map<String, String> serverValues = new HashMap<>();
    public final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> _active = new HashMap<>();
    private Map<String, String> _fetched;
    private long _lastFetchMillis = -1;
    private FirebaseRemoteConfigSettings _settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Application application) {
        _application = application;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application application = ActivityThread.currentApplication();
        if (_instance == null || _instance._application != application) {
            _instance = new FirebaseRemoteConfig(application);
        }
        return _instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        _settings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the entries (key, value) of an XML resource of the form
     *  &lt;defaultsMap&gt;&lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt;...&lt;/defaultsMap&gt;. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = _application.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            parsed.put(key, value == null ? "" : value);
                        }
                        key = value = null;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(e);
        }
        defaults.clear();
        defaults.putAll(parsed);
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return fetch(_settings.minimumFetchIntervalInSeconds);
    }

    /** Downloads serverValues unless the last download is younger than the interval (then it is kept). */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (_lastFetchMillis >= 0 && now - _lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(null);
        }
        if (serverValues == null) {
            return Tasks.forException(new IOException("The server cannot be reached"));
        }
        _fetched = new HashMap<>(serverValues);
        _lastFetchMillis = now;
        return Tasks.forResult(null);
    }

    /** Makes the last download active; the result is false when there was none new to activate. */
    public Task<Boolean> activate() {
        if (_fetched == null) {
            return Tasks.forResult(false);
        }
        _active = _fetched;
        _fetched = null;
        return Tasks.forResult(true);
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        return fetch.isSuccessful() ? activate() : Tasks.forException(fetch.getException());
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        if (_active.containsKey(key)) {
            return new FirebaseRemoteConfigValue(_active.get(key), VALUE_SOURCE_REMOTE);
        }
        if (defaults.containsKey(key)) {
            return new FirebaseRemoteConfigValue(defaults.get(key), VALUE_SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    /** Every key with a default or an active value, sorted by key. */
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new TreeMap<>();
        for (String key : defaults.keySet()) {
            all.put(key, getValue(key));
        }
        for (String key : _active.keySet()) {
            all.put(key, getValue(key));
        }
        return all;
    }
}
