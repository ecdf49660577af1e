// Stand-in for com.baidu.mapapi.search.poi.PoiSearch of the Baidu search SDK (not served here):
// a name search in a city handed on to android.location.Geocoder.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.GeocoderSearch;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiSearch {
    private final GeocoderSearch search = new GeocoderSearch();
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Looks up the keyword within the city; the listener gets the places on the main thread. */
    public void searchInCity(PoiCitySearchOption option) {
        search.byName(option.city + " " + option.keyword, option.pageCapacity, new GeocoderSearch.Callback() {
            @Override
            public void onResult(List<PoiInfo> pois) {
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult(pois));
                }
            }
        });
    }

    /** Results still pending after this are dropped. */
    public void destroy() {
        listener = null;
    }
}
