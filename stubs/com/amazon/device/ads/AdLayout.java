// Stand-in for the Amazon Mobile Ad Network SDK (not part of this project): a banner view that loads on the main
// looper and reports through its AdListener; the caller can make the next load fail with a given code.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private static AdError.ErrorCode _nextFailure;

    private final AdSize _size;
    private AdListener _listener;
    /** The options of the last request, kept for the caller to read. */
    public AdTargetingOptions lastOptions;
    public boolean destroyed;

    public AdLayout(Context context, AdSize size) {
        super(context);
        _size = size;
    }

    /** Makes the next load of any layout fail with this code. */
    public static void failNextLoad(AdError.ErrorCode code) {
        _nextFailure = code;
    }

    public AdSize getAdSize() {
        return _size;
    }

    public void setListener(AdListener listener) {
        _listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        lastOptions = options;
        final AdError.ErrorCode failure = _nextFailure;
        _nextFailure = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || _listener == null) {
                return;
            }
            if (failure != null) {
                _listener.onAdFailedToLoad(this, new AdError(failure, "load failed: " + failure));
            } else {
                _listener.onAdLoaded(this, new AdProperties(_size));
            }
        });
        return true;
    }

    /** The user opens the rich-media ad (true) or closes it again (false). */
    public void expand(boolean expanded) {
        if (expanded) {
            _listener.onAdExpanded(this);
        } else {
            _listener.onAdCollapsed(this);
        }
    }

    public void destroy() {
        destroyed = true;
        _listener = null;
    }
}
