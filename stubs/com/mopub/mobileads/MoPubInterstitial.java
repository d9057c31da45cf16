// Stand-in for MoPub's interstitial (not part of this project): load reports loaded, or failed with
// the code given to FailNextLoad, to its listener on the main looper; show of a ready one opens a
// full-screen dialog and reports shown; a click on it reports clicked, closing it dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.logging.MoPubLog;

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

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        _listener = listener;
    }

    public void load() {
        MoPubErrorCode error = _nextLoadError;
        _nextLoadError = null;
        _ready = false;
        MoPubLog.log(_adUnitId, MoPubLog.AdapterLogEvent.CUSTOM, "Loading interstitial in", _activity.getLocalClassName(), "with keywords", _keywords);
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
        ShowFullScreen(_activity, () -> Post(() -> _listener.onInterstitialClicked(this)), () -> Post(() -> _listener.onInterstitialDismissed(this)));
        Post(() -> _listener.onInterstitialShown(this));
        return true;
    }

    /** A full-screen ad dialog: a tap on the ad runs clicked, closing it runs closed. */
    static void ShowFullScreen(Context context, Runnable clicked, Runnable closed) {
        View creative = new View(context);
        creative.setOnClickListener(view -> clicked.run());
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(creative);
        dialog.setOnDismissListener(dismissed -> closed.run());
        dialog.show();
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
