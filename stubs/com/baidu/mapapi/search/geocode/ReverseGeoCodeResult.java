// Stand-in for com.baidu.mapapi.search.geocode.ReverseGeoCodeResult of the Baidu search SDK (not
// served here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class ReverseGeoCodeResult {
    private final LatLng location;
    private final List<PoiInfo> poiList;

    ReverseGeoCodeResult(LatLng location, List<PoiInfo> poiList) {
        this.location = location;
        this.poiList = poiList;
    }

    /** The point that was asked about. */
    public LatLng getLocation() {
        return location;
    }

    /** Places at and around the point; null when the geocoder failed. */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
