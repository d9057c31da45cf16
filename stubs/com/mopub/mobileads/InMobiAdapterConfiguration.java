// Stand-in for MoPub's InMobi adapter configuration (not part of this project): MoPub instantiates it
// by class name; initialization succeeds when the mediated configuration holds "accountid".
package com.mopub.mobileads;

public class InMobiAdapterConfiguration extends KeyedAdapterConfiguration {
    public InMobiAdapterConfiguration() {
        super("inmobi", "accountid");
    }
}
