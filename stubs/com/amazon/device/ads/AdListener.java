// Stand-in for the Amazon Mobile Ad Network SDK (not part of this project): the events of an AdLayout.
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError adError);

    void onAdDismissed(Ad ad);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);
}
