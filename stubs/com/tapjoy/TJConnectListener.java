// Stand-in for Tapjoy's connect listener (not part of this project).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();
    void onConnectFailure();
}
