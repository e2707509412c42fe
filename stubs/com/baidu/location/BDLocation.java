// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation). LocationClient makes it
// from an android.location.Location (position, accuracy radius) and, when the option asks for an
// address, from the first android.location.Address the host's Geocoder gives for the position
// (province = admin area, city = locality, district = sub-locality, address text = address lines,
// location description = feature name). Coordinates are as the host gives them (no bd09 shift).
package com.baidu.location;

import android.location.Address;
import android.location.Location;

import com.baidu.mapapi.GeoSource;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private String province;
    private String city;
    private String district;
    private String addrStr;
    private String locationDescribe;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
    }

    void setAddress(Address address, boolean withDescribe) {
        province = address.getAdminArea();
        city = address.getLocality();
        district = address.getSubLocality();
        addrStr = GeoSource.addressText(address);
        if (withDescribe) {
            locationDescribe = address.getFeatureName();
        }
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

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
