// Stand-in for the Baidu map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor). The app only
// passes null where one is taken (MyLocationConfiguration), so the type has no members.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    private BitmapDescriptor() {
    }
}
