package com.torverel.ivorysdk.core;

import androidx.annotation.NonNull;

public abstract class AdMediatorBidderHelper {
    /**
     * Keywords may be overwritten only when no debug keywords are set,
     * or when the debug keywords contain this bidder's debug keywords name.
     */
    protected final Boolean CanOverwriteKeywords() {
        // GetDebugKeywords is treated as non-null here; an empty string means no debug keywords
        // are set, which lets every bidder overwrite keywords.
        @NonNull final String debugKeywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        // The contains check is a substring match, so one debug keywords string can name several
        // bidders at once.
        return (debugKeywords.isEmpty() || debugKeywords.contains(GetDebugKeywordsName()));
    }

    public void SetKeywords(@NonNull String keywords) {
        if (CanOverwriteKeywords()) {
            InternalSetKeywords(keywords);
        }
    }

    public final void OnMediatorAdLoaded() {
        //reset to the debug keywords before the bidder gets a chance to load new ones
        InternalSetKeywords(Ivory_Java.Instance.Debug.GetDebugKeywords());
        if (CanOverwriteKeywords()) {
            InternalOnMediatorAdLoaded();
        }
    }

    public final void OnMediatorAdLoadFailed(@NonNull String errorInfo) {
        //reset to the debug keywords before the bidder gets a chance to load new ones
        InternalSetKeywords(Ivory_Java.Instance.Debug.GetDebugKeywords());
        if (CanOverwriteKeywords()) {
            InternalOnMediatorAdLoadFailed(errorInfo);
        }
    }

    /**
     * Subclasses start their bidder request here; its response is expected to reach SetKeywords
     * before the mediator loads.
     */
    public abstract void LoadBidderAd();

    protected abstract void InternalOnMediatorAdLoaded();
    protected abstract void InternalOnMediatorAdLoadFailed(@NonNull String errorInfo);
    protected abstract void InternalSetKeywords(@NonNull String keywords);
    @NonNull
    protected abstract String GetDebugKeywordsName();
}
