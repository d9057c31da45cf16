// Stand-in for the Amazon Mobile Ad Network SDK (not part of this project): what was loaded.
package com.amazon.device.ads;

public final class AdProperties {
    private final AdSize _size;

    AdProperties(AdSize size) {
        _size = size;
    }

    @Override
    public String toString() {
        return "banner " + _size;
    }
}
