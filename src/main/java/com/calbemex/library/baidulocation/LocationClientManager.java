/*
 * Wraps one lazily created Baidu LocationClient, set for high accuracy, bd09ll coordinates and
 * addresses, and started once in the constructor. requestLocation queues a callback and arms a
 * single ten-second timeout. The client's listener and the timeout both end in answer, which
 * cancels the timeout and hands the same result to every queued callback, so each request is
 * answered once. The timeout runs on the main looper, the thread the class doc asks callers to
 * use. Static helpers check a fix's type, format it for logs, convert BD-09 to GCJ-02 and read a
 * fix's time.
 */
package com.calbemex.library.baidulocation;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calbemex.lab.LABApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用共用的定位客户端。单次定位请求在收到定位结果或超时后回调一次。
 * Use it on the UI thread only.
 */
public class LocationClientManager {
    /**
     * Ten seconds after the first queued request, every waiting callback gets null with isTimeout
     * true.
     */
    private static final long TIMEOUT_MILLIS = 10000;

    private static LocationClientManager instance;

    private final LocationClient locationClient;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationCallback> pendingCallbacks = new ArrayList<LocationCallback>();
    /**
     * One shared instance, so removeCallbacks in answer can cancel it; at most one copy is
     * pending, since it is posted only when the list goes from empty to one entry.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            answer(null, true);
        }
    };

    public interface LocationCallback {
        /**
         * @param bdLocation the fix (check it with {@link #isValidLocation}), null on timeout
         */
        void onReceiveLocation(BDLocation bdLocation, boolean isTimeout);
    }

    public static LocationClientManager getInstance() {
        // Created lazily without locking; the first call builds and starts the client.
        if (instance == null) {
            instance = new LocationClientManager();
        }
        return instance;
    }

    private LocationClientManager() {
        locationClient = new LocationClient(LABApplication.getInstance());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                answer(location, false);
            }
        });
        // Started here, before any request is made, so requestLocation only has to ask for a fix.
        locationClient.start();
    }

    public LocationClient getLocationClient() {
        return locationClient;
    }

    /**
     * 最近一次有效且不超过 seconds 秒的定位,没有时返回 null
     */
    public BDLocation getValidLastKnownLocation(int seconds) {
        BDLocation location = locationClient.getLastKnownLocation();
        // With seconds 30, a fix stamped 20 s ago passes and one 40 s ago fails; a missing or
        // unparsable time counts as 0, which makes the fix far too old. The 1000L keeps large
        // seconds from overflowing int.
        if (isValidLocation(location)
                && System.currentTimeMillis() - getLocationTime(location) < seconds * 1000L) {
            return location;
        }
        return null;
    }

    /**
     * 请求一次定位,callback 在收到定位结果或超时后回调一次
     */
    public void requestLocation(LocationCallback callback) {
        pendingCallbacks.add(callback);
        // Only the first waiting callback arms the timeout, so it counts from the oldest pending
        // request, and the next fix answers all of them together.
        if (pendingCallbacks.size() == 1) {
            handler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
        }
        locationClient.requestLocation();
    }

    private void answer(BDLocation location, boolean isTimeout) {
        // Cancelled whether a fix or the timeout itself triggered this call.
        handler.removeCallbacks(timeoutRunnable);
        // Copied and cleared before calling out, so a callback that calls requestLocation again
        // starts a new round with its own timeout rather than changing this list mid-loop.
        List<LocationCallback> callbacks = new ArrayList<LocationCallback>(pendingCallbacks);
        pendingCallbacks.clear();
        for (LocationCallback callback : callbacks) {
            callback.onReceiveLocation(location, isTimeout);
        }
    }

    /**
     * 检查定位类型是否是有效定位类型
     */
    public static boolean isValidLocation(BDLocation location) {
        if (location == null) {
            return false;
        }
        int type = location.getLocType();
        // Only GPS, network, offline and cache fixes count; any other type, error codes included,
        // gives false.
        return type == BDLocation.TypeGpsLocation
                || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation
                || type == BDLocation.TypeCacheLocation;
    }

    public static String bdLocationToString(BDLocation location) {
        if (location == null) {
            return "null";
        }
        return "BDLocation{locType=" + location.getLocType()
                + ", latitude=" + location.getLatitude()
                + ", longitude=" + location.getLongitude()
                + ", radius=" + location.getRadius()
                + ", time=" + location.getTime()
                + ", province=" + location.getProvince()
                + ", city=" + location.getCity() + "}";
    }

    /**
     * 百度坐标(BD-09)转火星坐标(GCJ-02)
     *
     * @return {latitude, longitude}
     */
    public static double[] bd09ToGcj02(double lat, double lon) {
        // Subtracts fixed offsets, then takes small sine and cosine terms off the radius and the
        // angle before rebuilding the point.
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        // Latitude comes from the sine and longitude from the cosine, in the {latitude, longitude}
        // order the doc gives.
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * 定位时间(毫秒),没有或无法解析时为 0
     */
    private static long getLocationTime(BDLocation location) {
        if (location.getTime() != null) {
            try {
                // Parsed with the default locale and time zone, so the fix time is read as
                // device-local; a new formatter is built on each call.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(location.getTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
