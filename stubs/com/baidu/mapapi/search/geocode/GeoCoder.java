// Stand-in for com.baidu.mapapi.search.geocode.GeoCoder of the Baidu search SDK (not served here):
// reverse geocoding handed on to android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.GeocoderSearch;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class GeoCoder {
    private static final int MAX_PLACES = 10;

    private final GeocoderSearch search = new GeocoderSearch();
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Looks up the places at the option's point; the listener gets them on the main thread. */
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng location = option.location;
        search.byLocation(location, MAX_PLACES, new GeocoderSearch.Callback() {
            @Override
            public void onResult(List<PoiInfo> pois) {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(location, pois));
                }
            }
        });
    }

    /** Results still pending after this are dropped. */
    public void destroy() {
        listener = null;
    }
}
