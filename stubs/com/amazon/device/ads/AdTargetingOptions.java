// Stand-in for the Amazon Mobile Ad Network SDK (not part of this project): the options of one request.
package com.amazon.device.ads;

public final class AdTargetingOptions {
    /** Kept for the caller to read; a floor of 0 means none. */
    public boolean geoLocation;
    public long floorPrice;

    public AdTargetingOptions enableGeoLocation(boolean enable) {
        geoLocation = enable;
        return this;
    }

    public AdTargetingOptions setFloorPrice(long floor) {
        floorPrice = floor;
        return this;
    }
}
