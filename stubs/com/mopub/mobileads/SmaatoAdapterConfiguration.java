// Stand-in for MoPub's Smaato adapter configuration (not part of this project): MoPub instantiates it
// by class name; initialization succeeds when the mediated configuration holds "publisherId".
package com.mopub.mobileads;

public class SmaatoAdapterConfiguration extends KeyedAdapterConfiguration {
    public SmaatoAdapterConfiguration() {
        super("smaato", "publisherId");
    }
}
