/*
 * Stand-in for the Baidu location SDK's BDLocation: one result as LocationClient builds it from
 * its setting (locType 61 = fix, 62 = no fix). Operators, radius and network type stay 0/null,
 * as the setting has no network or accuracy. Not the vendor's code.
 */
package com.baidu.location;

public class BDLocation {
    int locType;
    int operators;
    String networkLocationType;
    String coorType;
    double latitude;
    double longitude;
    float radius;
    String country;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;
    String addrStr;

    public int getLocType() {
        return locType;
    }

    public int getOperators() {
        return operators;
    }

    public String getNetworkLocationType() {
        return networkLocationType;
    }

    public String getCoorType() {
        return coorType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
