// Stand-in for MoPub's banner view (not part of this project): loadAd reports loaded, or failed
// with the code given to FailNextLoad, to its listener on the main looper; a click reports clicked.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(@NonNull MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private static MoPubErrorCode _nextLoadError = null;

    private String _adUnitId;
    private String _keywords;
    private BannerAdListener _listener;
    private boolean _destroyed = false;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (_listener != null) {
                _listener.onBannerClicked(this);
            }
        });
    }

    /** Makes the next banner load of any view fail with the given code. */
    public static void FailNextLoad(@Nullable MoPubErrorCode errorCode) {
        _nextLoadError = errorCode;
    }

    public void setAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        _keywords = keywords;
    }

    public String getKeywords() {
        return _keywords;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        _listener = listener;
    }

    public void loadAd() {
        MoPubErrorCode error = _nextLoadError;
        _nextLoadError = null;
        Log.i("MoPub", "Banner " + _adUnitId + " loading with keywords " + _keywords);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (_destroyed || _listener == null) {
                return;
            }
            if (error != null) {
                _listener.onBannerFailed(this, error);
            } else {
                _listener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        _destroyed = true;
        removeAllViews();
    }
}
