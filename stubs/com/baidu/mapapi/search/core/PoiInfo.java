// Stand-in for com.baidu.mapapi.search.core.PoiInfo of the Baidu search SDK (not served here).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A place found by a search. */
public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
