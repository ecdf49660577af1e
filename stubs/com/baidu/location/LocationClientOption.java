// Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (not served here).
// Only the scan span and the address switch change what the LocationClient stand-in does.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean isNeedAddress;

    /** The stand-in always uses the GPS and network providers, whatever the mode. */
    public void setLocationMode(LocationMode mode) {
    }

    /** The stand-in hands on the device's coordinates unchanged, whatever the type. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes after start(); below 1000 start() asks for none. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether fixes get city and province from android.location.Geocoder. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Fixes always carry the provider's bearing as direction. */
    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
