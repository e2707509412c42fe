// Stand-in for the Baidu search SDK's place detail result (com.baidu.mapapi.search.poi.PoiDetailResult).
// The app never asks for place details, so the type has no members.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {

    private PoiDetailResult() {
    }
}
