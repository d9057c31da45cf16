package com.torverel.ivorysdk.mopub;

import androidx.annotation.NonNull;

import com.torverel.ivorysdk.core.AdMediatorBidderHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.mopub.mobileads.MoPubView;

/**
 * Base class for MoPub banners with no bidder: the hooks do nothing and only the debug keywords
 * are applied.
 */
class MoPubBannerBidderHelper extends AdMediatorBidderHelper {
    private final MoPubView _bannerView;

    protected MoPubBannerBidderHelper(@NonNull final MoPubView bannerView) {
        _bannerView = bannerView;

        //apply the debug keywords, if any are set
        @NonNull final String debugKeywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        if (!debugKeywords.isEmpty()) {
            // Set directly rather than through SetKeywords, so debug keywords apply regardless of
            // CanOverwriteKeywords.
            _bannerView.setKeywords(debugKeywords);
        }
    }

    protected final void LoadMoPubAdView() {
        _bannerView.loadAd();
    }

    /**
     * This function to overwrite will decide how bidder sdk loads ad request info usually in the shape of keywords
     */
    public void LoadBidderAd() {

    }

    protected void InternalOnMediatorAdLoaded(){
    }

    protected void InternalOnMediatorAdLoadFailed(@NonNull String errorInfo) {
    }

    @Override
    protected final void InternalSetKeywords(@NonNull final String keywords) {
        _bannerView.setKeywords(keywords);
    }

    @NonNull
    protected String GetDebugKeywordsName() {
        // Used as a substring of the debug keywords; a value containing it unlocks keywords for
        // helpers that keep this name.
        return "Debug";
    }
}
