// Stand-in for the Baidu search SDK's indoor place result (com.baidu.mapapi.search.poi.PoiIndoorResult).
// The app never searches indoors, so the type has no members.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {

    private PoiIndoorResult() {
    }
}
