// Stand-in for com.baidu.mapapi.search.poi.PoiDetailResult of the Baidu search SDK (not served
// here). The stand-in offers no detail search, so this result is never made.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
