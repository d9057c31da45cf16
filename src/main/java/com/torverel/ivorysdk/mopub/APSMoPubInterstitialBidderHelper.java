/*
 * Fetches an Amazon Publisher Services bid before each MoPub interstitial load. LoadBidderAd asks
 * for either a video or a standard interstitial slot, and both callbacks set keywords and then
 * load MoPub, so the MoPub request always follows the bid outcome. On failure the keywords are
 * cleared so an earlier bid is not reused.
 */
package com.torverel.ivorysdk.mopub;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.mopub.mobileads.MoPubInterstitial;

class APSMoPubInterstitialBidderHelper extends MoPubInterstitialBidderHelper implements DTBAdCallback {

    private int _videoWidth;
    private int _videoHeight;

    private final boolean _isVideo;
    private final String _slotUUID;

    APSMoPubInterstitialBidderHelper(@NonNull final MoPubInterstitial interstitialInstance, final boolean isVideo, @NonNull final String slotUUID) {
        super(interstitialInstance);

        // The video size depends on device type, 768x1024 on tablets and 320x480 otherwise;
        // non-video requests leave both sizes at 0, unused.
        if (isVideo) {
            if (PlatformHelper.Instance.GetDeviceType() == PlatformHelper.DeviceType.Tablet.ordinal()) {
                _videoWidth = 768;
                _videoHeight = 1024;
            }else{
                _videoWidth = 320;
                _videoHeight = 480;
            }
        }

        _isVideo = isVideo;
        _slotUUID = slotUUID;
    }

    @Override
    public final void LoadBidderAd() {
        final DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(_isVideo ? new DTBAdSize.DTBVideo(_videoWidth, _videoHeight, _slotUUID) : new DTBAdSize.DTBInterstitialAdSize(_slotUUID));
        loader.loadAd(this);
    }

    @Override
    public final void onFailure(@NonNull AdError adError) {
        // SetKeywords writes only when CanOverwriteKeywords allows it, so debug keywords for
        // another bidder survive this clearing.
        SetKeywords(""); //wipe if failed
        LoadMoPubAdView();
    }

    @Override
    public final void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
        SetKeywords(dtbAdResponse.getMoPubKeywords());
        // MoPub loads after every response, not only the first as in the banner helper.
        LoadMoPubAdView();
    }

    @Override
    @NonNull
    protected final String GetDebugKeywordsName() {
        return "AmazonPublisherServices";
    }
}
