// Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK (not served here). It renders
// nothing: it keeps the status (centre, zoom) and the user's location data, tells the loaded
// callback when its MapView is first laid out, and the status listener on each change.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    private MyLocationData locationData;
    private boolean loaded;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap() {
    }

    /** Called by MapView on each layout; only the first one loads the map. */
    void onLaidOut() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        }
    }

    /** Nothing is drawn, so the type changes nothing. */
    public void setMapType(int mapType) {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus old = status;
        status = update.applyTo(status);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(old);
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    /** With nothing drawn there is nothing to animate: the change is made at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** No marker is drawn, so the switch changes nothing; the data is kept either way. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }
}
