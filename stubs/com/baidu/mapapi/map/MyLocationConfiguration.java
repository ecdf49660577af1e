// Stand-in for com.baidu.mapapi.map.MyLocationConfiguration of the Baidu map SDK (not served
// here). The blank map stand-in draws no location marker, so nothing of it is kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    /**
     * @param customMarker the marker icon (a BitmapDescriptor in the SDK); callers pass null
     */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Object customMarker) {
    }
}
