// Stand-in for the Baidu search SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder). A reverse
// geocode asks the Android host's Geocoder (GeoSource) for the addresses at the point: the first one
// gives the address parts (province = admin area, city = locality, district = sub-locality), all of
// them the place list. The result reaches the listener set at that time, later on the main thread
// (as the real SDK answers from its server).
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.GeoSource;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private static final int MAX_PLACES = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener and the answers not yet delivered. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener current = listener;
                if (current != null) {
                    current.onGetReverseGeoCodeResult(lookUp(point));
                }
            }
        });
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        List<Address> addresses = GeoSource.near(point.latitude, point.longitude, MAX_PLACES);
        ReverseGeoCodeResult.AddressComponent detail = null;
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        if (!addresses.isEmpty()) {
            Address first = addresses.get(0);
            detail = new ReverseGeoCodeResult.AddressComponent();
            detail.province = first.getAdminArea();
            detail.city = first.getLocality();
            detail.district = first.getSubLocality();
            for (Address address : addresses) {
                pois.add(GeoSource.toPoi(address, point));
            }
        }
        return new ReverseGeoCodeResult(detail, pois);
    }
}
