// Stand-in for MoPub's IronSource adapter configuration (not part of this project): MoPub instantiates it
// by class name; initialization succeeds when the mediated configuration holds "applicationKey".
package com.mopub.mobileads;

public class IronSourceAdapterConfiguration extends KeyedAdapterConfiguration {
    public IronSourceAdapterConfiguration() {
        super("ironsource", "applicationKey");
    }
}
