// Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView). No map is drawn (the
// renderer is not rebuilt): it is a plain View holding the BaiduMap the activity drives.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        // 没有地图渲染需要恢复
    }

    public void onPause() {
        // 没有地图渲染需要暂停
    }

    public void onDestroy() {
        map.destroy();
    }
}
