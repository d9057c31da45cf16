// Stand-in for Amazon Publisher Services' MRAID policy (not part of this project).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    MOPUB
}
