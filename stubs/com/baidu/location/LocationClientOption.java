// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): the
// settings the app makes, as LocationClient uses them.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    int scanSpan;
    boolean needAddress;
    boolean needLocationDescribe;

    /** Also ask the GPS provider (the network provider is always asked). */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        // 坐标按宿主系统给出的原样返回，不做 bd09ll 转换
    }

    /** Minimum time between location updates, in milliseconds. */
    public void setScanSpan(int scanSpan) {
        // The Baidu SDK takes spans under 1000 ms as one fix; here any value goes straight to
        // LocationManager.
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationPoiList(boolean needLocationPoiList) {
        // 应用不读取定位结果中的 POI 列表（周边地点由 PoiSearch 查询）
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }
}
