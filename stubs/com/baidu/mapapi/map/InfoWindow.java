// Stand-in for the Baidu map SDK's info window (com.baidu.mapapi.map.InfoWindow). The app only
// declares a field of this type and never makes or shows one, so the type has no members.
package com.baidu.mapapi.map;

public final class InfoWindow {

    private InfoWindow() {
    }
}
