// Stand-in for MoPub's Fyber adapter configuration (not part of this project): MoPub instantiates it
// by class name; initialization succeeds when the mediated configuration holds "appID".
package com.mopub.mobileads;

public class FyberAdapterConfiguration extends KeyedAdapterConfiguration {
    public FyberAdapterConfiguration() {
        super("fyber", "appID");
    }
}
