// Stand-in for com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener of the Baidu search SDK
// (not served here).
package com.baidu.mapapi.search.geocode;

/** Results of a GeoCoder, on the main thread. */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
