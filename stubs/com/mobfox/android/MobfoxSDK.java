// Stand-in for the MobFox ad SDK (not part of this project): interstitials that load on the main looper and report
// through their listener; the caller can make the next load fail with a given error.
package com.mobfox.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class MobfoxSDK {
    private static final String TAG = "MobFox";

    /** What the adapters set, kept for the caller to read. */
    public static Context context;
    public static String demoAge, demoGender, demoKeywords, gdprConsent;
    public static double latitude, longitude;
    public static int gdprApplies;
    public static MFXInterstitial lastInterstitial;
    private static String _nextFailure;

    private MobfoxSDK() {
    }

    public interface MFXInterstitialListener {
        void onInterstitialLoaded(MFXInterstitial mfxInterstitial);

        void onInterstitialLoadFailed(MFXInterstitial mfxInterstitial, String error);

        void onInterstitialShown(MFXInterstitial mfxInterstitial);

        void onInterstitialClosed(MFXInterstitial mfxInterstitial);

        void onInterstitialFinished(MFXInterstitial mfxInterstitial);

        void onInterstitialClicked(MFXInterstitial mfxInterstitial, String uri);
    }

    public static final class MFXInterstitial {
        public final String invh;
        public final MFXInterstitialListener listener;
        public float floorPrice;
        public String adapterName;
        public boolean loaded, released;

        MFXInterstitial(String invh, MFXInterstitialListener listener) {
            this.invh = invh;
            this.listener = listener;
        }

        /** The viewer taps the ad. */
        public void click(String uri) {
            listener.onInterstitialClicked(this, uri);
        }

        /** The viewer closes the ad. */
        public void close() {
            listener.onInterstitialClosed(this);
        }
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    /** Makes the next load fail with this error text. */
    public static void failNextLoad(String error) {
        _nextFailure = error;
    }

    public static void setDemoAge(String age) {
        demoAge = age;
    }

    public static void setDemoGender(String gender) {
        demoGender = gender;
    }

    public static void setDemoKeywords(String keywords) {
        demoKeywords = keywords;
    }

    public static void setLatitude(double value) {
        latitude = value;
    }

    public static void setLongitude(double value) {
        longitude = value;
    }

    public static void setGDPR(int applies) {
        gdprApplies = applies;
    }

    public static void setGDPRConsentString(String consent) {
        gdprConsent = consent;
    }

    public static MFXInterstitial createInterstitial(Context context, String invh, MFXInterstitialListener listener) {
        lastInterstitial = new MFXInterstitial(invh, listener);
        return lastInterstitial;
    }

    public static void setInterstitialFloorPrice(MFXInterstitial ad, float floor) {
        ad.floorPrice = floor;
    }

    public static void setInterstitialAdapterName(MFXInterstitial ad, String name) {
        ad.adapterName = name;
    }

    public static void loadInterstitial(MFXInterstitial ad) {
        Log.i(TAG, "load " + ad.invh + " floor " + ad.floorPrice + " via " + ad.adapterName);
        // No ad is requested here: the load fails with "not initialized" before init, or else with
        // the error queued by failNextLoad, which a single load uses up.
        final String failure = context == null ? "not initialized" : _nextFailure;
        _nextFailure = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad.released) {
                return;
            }
            if (failure != null) {
                ad.listener.onInterstitialLoadFailed(ad, failure);
            } else {
                ad.loaded = true;
                ad.listener.onInterstitialLoaded(ad);
            }
        });
    }

    /** A loaded ad is shown and its video plays to the end. */
    public static void showInterstitial(MFXInterstitial ad) {
        if (!ad.loaded || ad.released) {
            return;
        }
        // Nothing is displayed in this stub, and both callbacks fire at once on the caller's
        // thread, whereas the real SDK first shows a full-screen ad.
        ad.listener.onInterstitialShown(ad);
        ad.listener.onInterstitialFinished(ad);
    }

    public static void releaseInterstitial(MFXInterstitial ad) {
        ad.released = true;
    }
}
