// Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (not served here).
// A plain fix made by the LocationClient stand-in from Android's LocationManager.
package com.baidu.location;

/**
 * One location fix. A fix from the GPS provider has type {@link #TypeGpsLocation}, one from any
 * other provider {@link #TypeNetWorkLocation}; no fix at all has {@link #TypeNone}.
 */
public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeNone;
    double latitude;
    double longitude;
    float radius;
    float direction;
    /** Time of the fix as "yyyy-MM-dd HH:mm:ss" in the default time zone, null without a fix. */
    String time;
    String city;
    String province;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Bearing in degrees. */
    public float getDirection() {
        return direction;
    }

    public String getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    /** Always null: android.location.Geocoder gives no city code. */
    public String getCityCode() {
        return null;
    }

    public String getProvince() {
        return province;
    }
}
