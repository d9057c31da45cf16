// Stand-in for Amazon Publisher Services' bid response (not part of this project): the MoPub
// keywords of one bid, naming its slot, size and bid number.
package com.amazon.device.ads;

import androidx.annotation.NonNull;

public class DTBAdResponse {
    private final String _moPubKeywords;

    DTBAdResponse(@NonNull DTBAdSize size, int bidNumber) {
        _moPubKeywords = "amzn_slot:" + size._slotUUID + ",amzn_size:" + size._width + "x" + size._height + ",amzn_bid:" + bidNumber;
    }

    @NonNull
    public String getMoPubKeywords() {
        return _moPubKeywords;
    }
}
