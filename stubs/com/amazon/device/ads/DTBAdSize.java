// Stand-in for Amazon Publisher Services' bid size (not part of this project): width, height and slot.
package com.amazon.device.ads;

import androidx.annotation.NonNull;

public class DTBAdSize {
    final int _width;
    final int _height;
    final String _slotUUID;

    public DTBAdSize(int width, int height, @NonNull String slotUUID) {
        _width = width;
        _height = height;
        _slotUUID = slotUUID;
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, @NonNull String slotUUID) {
            super(playerWidth, playerHeight, slotUUID);
        }
    }

    /** Interstitials fill the screen: no size of their own. */
    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(@NonNull String slotUUID) {
            super(0, 0, slotUUID);
        }
    }
}
