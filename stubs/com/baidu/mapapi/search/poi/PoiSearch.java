// Stand-in for the Baidu search SDK's place search (com.baidu.mapapi.search.poi.PoiSearch). A nearby
// search asks the Android host's Geocoder (GeoSource) for the addresses around the centre, keeps
// those within the radius (addresses without a position count as at the centre) and gives the
// requested page of them as places (name = feature name, address, city, position). The result
// reaches the listener later on the main thread (as the real SDK answers from its server).
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.GeoSource;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener and the answers not yet delivered. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void searchNearby(final PoiNearbySearchOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener current = listener;
                if (current != null) {
                    current.onGetPoiResult(new PoiResult(searchPage(option)));
                }
            }
        });
    }

    private static List<PoiInfo> searchPage(PoiNearbySearchOption option) {
        LatLng centre = option.location;
        int from = option.pageNum * option.pageCapacity;
        List<Address> addresses = GeoSource.near(centre.latitude, centre.longitude,
                from + option.pageCapacity);
        List<PoiInfo> inRadius = new ArrayList<PoiInfo>();
        float[] distance = new float[1];
        for (Address address : addresses) {
            PoiInfo poi = GeoSource.toPoi(address, centre);
            Location.distanceBetween(centre.latitude, centre.longitude,
                    poi.location.latitude, poi.location.longitude, distance);
            if (distance[0] <= option.radius) {
                inRadius.add(poi);
            }
        }
        if (from >= inRadius.size()) {
            return new ArrayList<PoiInfo>();
        }
        return new ArrayList<PoiInfo>(inRadius.subList(from, Math.min(inRadius.size(), from + option.pageCapacity)));
    }
}
