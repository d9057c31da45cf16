// Stand-in for the MoPub SDK's adapter API (not part of this project): what MoPub hands a BaseAd to load.
package com.mopub.mobileads;

import java.util.Map;

public class AdData {
    private final Integer _adWidth;
    private final Integer _adHeight;
    private final Map<String, String> _extras;

    public AdData(Integer adWidth, Integer adHeight, Map<String, String> extras) {
        _adWidth = adWidth;
        _adHeight = adHeight;
        _extras = extras;
    }

    public Integer getAdWidth() {
        return _adWidth;
    }

    public Integer getAdHeight() {
        return _adHeight;
    }

    public Map<String, String> getExtras() {
        return _extras;
    }
}
