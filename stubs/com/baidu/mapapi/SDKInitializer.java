// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer). The real SDK checks
// its key and loads its renderer here; the stand-in has neither. It only keeps the application
// context, from which the stand-in's geo searches (GeoCoder, PoiSearch, LocationClient addresses)
// use the Android host's Geocoder (see GeoSource).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        GeoSource.init(context);
    }
}
