// Stand-in for com.baidu.mapapi.map.MapStatus of the Baidu map SDK (not served here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** What the map shows: its centre and zoom level. */
public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
