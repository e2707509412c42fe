// Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap). Nothing is drawn:
// the map type, my-location layer and its data have no effect. It keeps the map status (centre and
// zoom): setMapStatus / animateMapStatus move it and then, on the main thread, tell the
// OnMapStatusChangeListener start, change and finish with the new status, as the real map does once
// a move ends. A test can move the map the same way (baiduMap.animateMapStatus(
// MapStatusUpdateFactory.newLatLng(...))) to stand for the user dragging it.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapStatus mapStatus = new MapStatus(null, 12f);
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        // 不绘制地图：地图类型没有效果
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        // 不绘制定位图层
    }

    public void setMyLocationEnabled(boolean enabled) {
        // 不绘制定位图层
    }

    public void setMyLocationData(MyLocationData data) {
        // 不绘制定位图层
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update);
    }

    private void moveTo(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
        final MapStatus status = mapStatus;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusChangeListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(status);
                    listener.onMapStatusChange(status);
                    listener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        statusChangeListener = null;
    }
}
