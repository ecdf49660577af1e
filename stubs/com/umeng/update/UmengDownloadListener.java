// Stand-in for Umeng update's UmengDownloadListener (the Umeng update SDK is not served).
package com.umeng.update;

public interface UmengDownloadListener {

    /** The download of the update package starts. Called on the main thread, like the others. */
    void OnDownloadStart();

    /** The share of the package downloaded so far, in percent. */
    void OnDownloadUpdate(int progress);

    /** The download ended: result 1 with the saved package's path, or 0 and a null path. */
    void OnDownloadEnd(int result, String file);
}
