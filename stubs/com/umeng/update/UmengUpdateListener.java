// Stand-in for Umeng update's UmengUpdateListener (the Umeng update SDK is not served).
package com.umeng.update;

public interface UmengUpdateListener {

    /**
     * The answer of a check, on the main thread: 0 an update is available, 1 the app is current,
     * 2 the check was limited to Wi-Fi and the device is not on Wi-Fi, 3 no update URL is set or
     * its answer could not be read. The response is null for 2 and 3.
     */
    void onUpdateReturned(int status, UpdateResponse response);
}
