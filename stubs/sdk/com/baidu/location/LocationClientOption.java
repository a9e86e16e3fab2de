/*
 * Stand-in for the Baidu location SDK's LocationClientOption: holds the options callers set.
 * LocationClient here uses only the scan span; the others are kept and have no effect, as the
 * fix comes from a setting. Not the vendor's code.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving
    }

    /** Kept; the fix comes from a setting, so there is nothing to simulate. */
    public boolean enableSimulateGps;

    LocationMode locationMode;
    int scanSpan;
    boolean openGps;
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;
    boolean locationNotify;
    String serviceName;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /** Milliseconds between fixes; below 1000 means a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
