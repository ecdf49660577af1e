// Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (not served here).
// Works on Android's LocationManager (GPS and network providers) and, for city and province,
// android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gives fixes to its listeners on the main thread: every scan span after {@link #start()}, and
 * once after each {@link #requestLocation()}.
 */
public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    /** Separate listeners: a single update for a listener would replace its periodic request. */
    private final LocationListener periodicListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBDLocation(location));
        }
    };
    private final LocationListener singleListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBDLocation(location));
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Starts periodic fixes when the option's scan span is at least a second. */
    public void start() {
        if (option.scanSpan >= 1000) {
            for (String provider : PROVIDERS) {
                locationManager.requestLocationUpdates(provider, option.scanSpan, 0,
                        periodicListener, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(periodicListener);
        locationManager.removeUpdates(singleListener);
    }

    /**
     * Asks every enabled provider for one fix; with none enabled, the listeners get a fix of type
     * {@link BDLocation#TypeNone} at once.
     */
    public void requestLocation() {
        boolean requested = false;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestSingleUpdate(provider, singleListener, Looper.getMainLooper());
                requested = true;
            }
        }
        if (!requested) {
            deliver(new BDLocation());
        }
    }

    /** The newest last known fix of the providers; type {@link BDLocation#TypeNone} when none. */
    public BDLocation getLastKnownLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest == null ? new BDLocation() : toBDLocation(newest);
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bdLocation.latitude = location.getLatitude();
        bdLocation.longitude = location.getLongitude();
        bdLocation.radius = location.getAccuracy();
        bdLocation.direction = location.getBearing();
        bdLocation.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime()));
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = new Geocoder(context)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    bdLocation.city = addresses.get(0).getLocality();
                    bdLocation.province = addresses.get(0).getAdminArea();
                }
            } catch (IOException e) {
                // The geocoder did not answer: the fix stays without city and province.
            }
        }
        return bdLocation;
    }
}
