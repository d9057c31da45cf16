// Stand-in for the Amazon Mobile Ad Network SDK (not part of this project): an ad that reports to an AdListener.
package com.amazon.device.ads;

public interface Ad {
}
