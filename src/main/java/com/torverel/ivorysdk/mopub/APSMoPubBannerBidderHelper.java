package com.torverel.ivorysdk.mopub;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.mopub.mobileads.MoPubView;

/**
 * Uses APS to get keywords for a MoPub banner.
 * LoadMoPubAdView() is only called after the very first bidder response; later bidder responses only update the keywords.
 */
class APSMoPubBannerBidderHelper extends MoPubBannerBidderHelper implements DTBAdCallback {
    /**
     * Width and height are passed to APS unchanged for every request made by this helper.
     */
    private final int _width;
    private final int _height;
    private final String _slotUUID;

    /**
     * Stays true until the first APS response of either kind, so the MoPub view is loaded exactly
     * once by this helper.
     */
    private boolean _firstRequest;

    /**
     * @param bannerView - ivory's internal MoPubView
     * @param width      - banner width requested from APS
     * @param height     - banner height requested from APS
     * @param slotUUID   - APS slot UUID
     */
    APSMoPubBannerBidderHelper(@NonNull final MoPubView bannerView, final int width, final int height, @NonNull final String slotUUID) {
        super(bannerView);

        _width = width;
        _height = height;
        _slotUUID = slotUUID;

        _firstRequest = true;
    }

    @Override
    public final void LoadBidderAd() {
        final DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(new DTBAdSize(_width, _height, _slotUUID));
        loader.loadAd(this);
    }

    @Override
    protected final void InternalOnMediatorAdLoaded() {
        // After each mediator load, a new APS bid is requested so the next refresh carries fresh
        // keywords.
        LoadBidderAd();
    }

    @Override
    protected final void InternalOnMediatorAdLoadFailed(@NonNull final String errorInfo) {
        // A mediator failure also requests a new bid, so keywords keep being refreshed after a
        // failed load.
        LoadBidderAd();
    }

    @Override
    public final void onFailure(@NonNull AdError adError) {
        // A failed first bid still starts the banner; the keywords stay at whatever the mediator
        // callbacks last reset them to.
        if (_firstRequest) {
            _firstRequest = false;
            LoadMoPubAdView();
        }
    }

    @Override
    public final void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
        // Keywords are set before the first load so that the first MoPub request already carries
        // the bid.
        SetKeywords(dtbAdResponse.getMoPubKeywords());
        if (_firstRequest) {
            _firstRequest = false;
            LoadMoPubAdView();
        }
    }

    @Override
    @NonNull
    protected final String GetDebugKeywordsName() {
        return "AmazonPublisherServices";
    }
}
