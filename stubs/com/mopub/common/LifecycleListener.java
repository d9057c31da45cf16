// Stand-in for MoPub's adapter lifecycle listener type (not part of this project): adapters may
// return none, and no member of it is called here.
package com.mopub.common;

public interface LifecycleListener {
}
