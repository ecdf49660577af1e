// Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK (not served here).
package com.baidu.location;

/**
 * Receives the fixes of a {@link LocationClient}, on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
