// Stand-in for com.baidu.mapapi.search.geocode.GeoCodeResult of the Baidu search SDK (not served
// here). The stand-in offers only reverse geocoding, so this result is never made.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
