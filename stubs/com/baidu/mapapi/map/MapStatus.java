// Stand-in for the Baidu map SDK's map status (com.baidu.mapapi.map.MapStatus): the map's centre
// (null until the map is first moved to a point) and zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
