// Stand-in for MoPub's SDK initialization listener (not part of this project).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
