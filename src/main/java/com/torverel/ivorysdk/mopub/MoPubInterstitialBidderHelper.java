package com.torverel.ivorysdk.mopub;

import androidx.annotation.NonNull;

import com.torverel.ivorysdk.core.AdMediatorBidderHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Base class for MoPub interstitials with no bidder; the mediator hooks are final and empty.
 */
class MoPubInterstitialBidderHelper extends AdMediatorBidderHelper {
    private final MoPubInterstitial _interstitialInstance;

    protected MoPubInterstitialBidderHelper(@NonNull final MoPubInterstitial interstitialInstance) {
        _interstitialInstance = interstitialInstance;

        //apply the debug keywords, if any are set
        @NonNull final String debugKeywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        if (!debugKeywords.isEmpty()) {
            // Set directly, bypassing CanOverwriteKeywords, so the debug keywords are in place
            // before any load.
            _interstitialInstance.setKeywords(debugKeywords);
        }
    }

    protected final void LoadMoPubAdView() {
        _interstitialInstance.load();
    }

    /**
     * This function to overwrite will decide how bidder sdk loads ad request info usually in the shape of keywords
     */
    public void LoadBidderAd() {

    }

    /**
     * Final and empty, so interstitial subclasses cannot re-request a bid after a mediator load.
     */
    protected final void InternalOnMediatorAdLoaded(){
    }

    protected final void InternalOnMediatorAdLoadFailed(@NonNull String errorInfo) {
    }

    @Override
    protected final void InternalSetKeywords(@NonNull final String keywords) {
        _interstitialInstance.setKeywords(keywords);
    }

    @NonNull
    protected String GetDebugKeywordsName() {
        return "Debug";
    }
}
