// Stand-in for MoPub's interstitial (not part of this project): load reports loaded, or failed with
// the code given to FailNextLoad, to its listener on the main looper; show of a ready one reports shown.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private static MoPubErrorCode _nextLoadError = null;

    private final Activity _activity;
    private final String _adUnitId;
    private String _keywords;
    private InterstitialAdListener _listener;
    private boolean _ready = false;
    private boolean _destroyed = false;

    public MoPubInterstitial(@NonNull Activity activity, @NonNull String adUnitId) {
        _activity = activity;
        _adUnitId = adUnitId;
    }

    /** Makes the next interstitial load of any instance fail with the given code. */
    public static void FailNextLoad(@Nullable MoPubErrorCode errorCode) {
        _nextLoadError = errorCode;
    }

    public void setKeywords(String keywords) {
        _keywords = keywords;
    }

    public String getKeywords() {
        return _keywords;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        _listener = listener;
    }

    public void load() {
        MoPubErrorCode error = _nextLoadError;
        _nextLoadError = null;
        _ready = false;
        Log.i("MoPub", "Interstitial " + _adUnitId + " loading in " + _activity.getLocalClassName() + " with keywords " + _keywords);
        Post(() -> {
            if (error != null) {
                _listener.onInterstitialFailed(this, error);
            } else {
                _ready = true;
                _listener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return _ready;
    }

    public boolean show() {
        if (!_ready) {
            return false;
        }
        _ready = false;
        Post(() -> _listener.onInterstitialShown(this));
        return true;
    }

    public void destroy() {
        _destroyed = true;
        _ready = false;
    }

    private void Post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!_destroyed && _listener != null) {
                report.run();
            }
        });
    }
}
