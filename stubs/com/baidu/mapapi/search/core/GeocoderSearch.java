// Part of the stand-in for the Baidu search SDK (not served here), not a class of that SDK: runs
// the searches of the GeoCoder and PoiSearch stand-ins on android.location.Geocoder and hands the
// places found to the main thread.
package com.baidu.mapapi.search.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GeocoderSearch {
    public interface Callback {
        /** On the main thread; null when the geocoder failed. */
        void onResult(List<PoiInfo> pois);
    }

    private final Geocoder geocoder = new Geocoder(applicationContext());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Places at and around the point. */
    public void byLocation(LatLng latLng, int max, Callback callback) {
        geocoder.getFromLocation(latLng.latitude, latLng.longitude, max, listener(callback));
    }

    /** Places matching the name. */
    public void byName(String name, int max, Callback callback) {
        geocoder.getFromLocationName(name, max, listener(callback));
    }

    private Geocoder.GeocodeListener listener(final Callback callback) {
        return new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                post(callback, toPoiList(addresses));
            }

            @Override
            public void onError(String errorMessage) {
                post(callback, null);
            }
        };
    }

    private void post(final Callback callback, final List<PoiInfo> pois) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(pois);
            }
        });
    }

    /** Addresses without coordinates are left out: a place must have a location. */
    private static List<PoiInfo> toPoiList(List<Address> addresses) {
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (Address address : addresses) {
            if (address.hasLatitude() && address.hasLongitude()) {
                PoiInfo poi = new PoiInfo();
                poi.name = address.getFeatureName();
                poi.address = address.getAddressLine(0);
                poi.location = new LatLng(address.getLatitude(), address.getLongitude());
                pois.add(poi);
            }
        }
        return pois;
    }

    /** The SDK's entry points take no Context, so the running application is used. */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
