// Stand-in for com.baidu.mapapi.search.poi.PoiResult of the Baidu search SDK (not served here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    /** The places found; null when the geocoder failed. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
