// Stand-in for the Baidu search SDK's forward geocode result (com.baidu.mapapi.search.geocode.
// GeoCodeResult). The app never asks for a forward geocode, so the type has no members.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {

    private GeoCodeResult() {
    }
}
