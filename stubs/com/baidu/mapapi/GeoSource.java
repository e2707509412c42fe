// Part of the stand-in for the Baidu map/location/search SDK (not a class of the real SDK): the
// "geo server" behind the stand-in's GeoCoder, PoiSearch and LocationClient addresses is the Android
// host's android.location.Geocoder. One Geocoder is shared, made by SDKInitializer.initialize; under
// Robolectric a test gives it results with shadowOf(GeoSource.geocoder()).setFromLocation(addresses).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class GeoSource {

    private static Geocoder geocoder;

    private GeoSource() {
    }

    static void init(Context context) {
        geocoder = new Geocoder(context.getApplicationContext());
    }

    public static Geocoder geocoder() {
        if (geocoder == null) {
            throw new IllegalStateException("SDKInitializer.initialize was not called");
        }
        return geocoder;
    }

    /** The addresses the host's Geocoder knows at/near the point; none when it has no answer. */
    public static List<Address> near(double latitude, double longitude, int maxResults) {
        try {
            List<Address> addresses = geocoder().getFromLocation(latitude, longitude, maxResults);
            return addresses == null ? Collections.<Address>emptyList() : addresses;
        } catch (IOException e) {
            // 没有可用的地理编码服务：什么也没找到
            return Collections.emptyList();
        }
    }

    /** The address lines of an Address as one text, or null when it has none. */
    public static String addressText(Address address) {
        if (address.getMaxAddressLineIndex() < 0) {
            return null;
        }
        StringBuilder text = new StringBuilder(address.getAddressLine(0));
        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(' ').append(address.getAddressLine(i));
        }
        return text.toString();
    }

    /** An Address as a place: its feature name (else its address), address, city and position. */
    public static PoiInfo toPoi(Address address, LatLng point) {
        PoiInfo poi = new PoiInfo();
        poi.address = addressText(address);
        poi.name = address.getFeatureName() != null ? address.getFeatureName() : poi.address;
        poi.city = address.getLocality();
        poi.location = address.hasLatitude() && address.hasLongitude()
                ? new LatLng(address.getLatitude(), address.getLongitude()) : point;
        return poi;
    }
}
