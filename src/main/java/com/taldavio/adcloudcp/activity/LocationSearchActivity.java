/*
 * Lets the user pick an address from a map and returns it to the caller. initViews creates the POI
 * search and geocoder and binds the list to poiList, and initLocation sets up the map and starts
 * the location client. A fix with an address centres the map, seeds poiList with that address,
 * stops the client and runs a nearby keyword search whose results are appended. After the first
 * fix, each finished map drag reverse-geocodes the new centre. The geocode result replaces the
 * list with its first POI and starts another nearby search, and the geocoder listener stays
 * detached until that search returns. A tap returns a PIOInfo.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.adapter.PoiAdapter;
import com.taldavio.adcloudcp.model.PIOInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchActivity extends BaseViewActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {

    private MapView mapView;
    private ListView addressList;
    private PoiAdapter addressAdapter;
    private ImageView locateButton;
    BaiduMap baiduMap;
    /**
     * Registered with the location client in initLocation and unregistered in onDestroy.
     */
    public LocationUpdateListener locationListener = new LocationUpdateListener();
    LocationClient locationClient;

    private InfoWindow infoWindow;

    /**
     * Radius of the last fix, reused for the marker when a drag moves it.
     */
    private float accuracy;
    /**
     * Stays true until the first fix; until then drag-finish events, including the one from the
     * initial zoom, do nothing.
     */
    boolean firstLocate = true;
    private MyLocationConfiguration.LocationMode locationMode;
    /**
     * Set by the locate button so the next fix recentres the map, then cleared by that fix.
     */
    private boolean userRequestedLocate = false;

    private LatLng currentLatLng;

    @Override
    protected int getTitleType() {
        return 6;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_location_search;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    // 拖动地图完成后，根据经纬度敲定地址位置
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Without this guard the initial zoom would reverse-geocode the default map centre before
        // any fix arrived.
        if (!firstLocate) {
            currentLatLng = mapStatus.target;
            // Moves the location marker to the dragged centre, keeping the last fix's accuracy and
            // the same fixed direction used for real fixes.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(accuracy).direction(100)
                    .latitude(currentLatLng.latitude)
                    .longitude(currentLatLng.longitude).build();
            baiduMap.setMyLocationData(locData);
            // The result reaches onGetReverseGeoCodeResult only while the geocoder has a listener
            // attached.
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(currentLatLng));
        }
    }

    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult res) {
            // Results are appended after the seed entry already at position 0, at most 20 per call
            // since only page 0 with capacity 20 is requested.
            List<PoiInfo> pois = res.getAllPoi();
            if (null != pois && pois.size() > 0) {
                poiList.addAll(pois);
                addressAdapter.notifyDataSetChanged();
            }
            // Re-attaching the listener here lets the next drag's geocode be delivered; the
            // geocoder has no listener before the first search returns, even when the search finds
            // nothing.
            geoCoder.setOnGetGeoCodeResultListener(LocationSearchActivity.this);
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }

    };

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    // 定位到一个位置后，会获取这个位置的地址详细信息
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        ReverseGeoCodeResult.AddressComponent detail = result.getAddressDetail();
        // When the address detail is missing, the list and the stored province, city and district
        // stay as they were.
        if (detail != null) {
            // These replace the values from the last fix and are what a tap returns.
            province = detail.province;
            district = detail.district;
            city = detail.city;
            List<PoiInfo> pois = result.getPoiList();
            if (null != pois && pois.size() > 0) {
                // Only the first POI is kept as the new seed; clear drops the previous nearby
                // results.
                PoiInfo poi = pois.get(0);
                poiList.clear();
                poiList.add(poi);

                // 在地图上和下面的addressList上，搜索出周边的公园，商场等地址
                poiSearch.searchNearby(new PoiNearbySearchOption().radius(2000)
                        .pageCapacity(20).location(poi.location).pageNum(0)
                        .keyword("大厦|公园|商场|地铁站|餐厅"));
                // 周边搜索的结果到来后再接收下一次拖动的地址
                geoCoder.setOnGetGeoCodeResultListener(null);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View convertView, int position,
                            long id) {
        // Position indexes poiList directly, so position 0 is the seed entry from the last fix or
        // geocode.
        PoiInfo poiInfo = poiList.get(position);
        PIOInfo pioInfo = new PIOInfo();
        // Province, city and district come from the last fix or geocode, not from the tapped POI,
        // so every row returns the centre's region.
        pioInfo.province = province;
        pioInfo.city = city;
        pioInfo.latitude = poiInfo.location.latitude;
        pioInfo.longitude = poiInfo.location.longitude;
        pioInfo.district = district;
        pioInfo.address = poiInfo.address;
        Intent data = new Intent();
        data.putExtra("PIOInfo", pioInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    // 点击定位按钮获得当前地址
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_loc:
                // The client is stopped after a fix with an address, so this restarts it; a press
                // while it is still running does nothing.
                if (locationClient != null && !locationClient.isStarted()) {
                    userRequestedLocate = true;
                    locationClient.start();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭定位图层
        locationClient.stop();
        // The listener is removed after stopping, and the search and geocoder objects are released
        // along with the map.
        locationClient.unRegisterLocationListener(locationListener);
        poiSearch.destroy();
        geoCoder.destroy();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        // onReceiveLocation checks for a null mapView, so fixes arriving after this point are
        // ignored.
        mapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    private PoiSearch poiSearch;
    /**
     * Created in initViews and shared with the adapter, so it is only mutated in place followed by
     * notifyDataSetChanged.
     */
    private ArrayList<PoiInfo> poiList = null;

    /**
     * Empty strings until a fix or a geocode result overwrites them.
     */
    private String province = "";
    private String district = "";
    private String city = "";
    private GeoCoder geoCoder;

    @Override
    protected void initViews() {
        setTitleText("地理定位");
        mapView = (MapView) findViewById(R.id.bmapView);
        addressList = (ListView) findViewById(R.id.lv_address);
        locateButton = (ImageView) findViewById(R.id.iv_loc);
        // Only the POI search gets its listener here; the geocoder's listener is attached in
        // onGetPoiResult.
        poiSearch = PoiSearch.newInstance();
        geoCoder = GeoCoder.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);

        poiList = new ArrayList<PoiInfo>();
        addressAdapter = new PoiAdapter(this, poiList);
        addressList.setAdapter(addressAdapter);
        addressList.setOnItemClickListener(this);
        locateButton.setOnClickListener(this);

        // Runs after poiList and the adapter exist, because the first fix writes into poiList.
        initLocation();
    }

    private void initLocation() {
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode keeps the map from following the marker, so recentring is done explicitly in
        // the fix handler.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                locationMode, true, null));//(MyLocationConfiguration 配置定位图层显示方式)
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f)); // (放大到18级别)
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMapStatusChangeListener(this);

        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);//注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Fixes repeat every 20000 ms until a fix with an address stops the client.
        option.setScanSpan(20000);
        option.setIsNeedAddress(true); // 需要包含地址信息
        option.setIsNeedLocationPoiList(true);
        option.setIsNeedLocationDescribe(true); // 需要地址描述

        locationClient.requestLocation();
        locationClient.setLocOption(option);
        // Fixes from here on arrive in LocationUpdateListener.onReceiveLocation.
        locationClient.start();
    }

    // 定位 监听器
    public class LocationUpdateListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {//接收监听函数

            // A null mapView means onDestroy has run.
            if (location == null || mapView == null) {
                return;
            }
            accuracy = location.getRadius();// 返回位置信息半径
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(accuracy).direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            // Overwrites the region values that a tap returns, even when the fix has no address.
            province = location.getProvince();// 获取省份
            district = location.getDistrict();
            city = location.getCity();

            baiduMap.setMyLocationData(locData);

            // Recentring only on the first fix or after a button press keeps periodic fixes from
            // pulling the map away from where the user dragged it.
            if (firstLocate || userRequestedLocate) {
                userRequestedLocate = false;
                firstLocate = false;
                MapStatusUpdate update = MapStatusUpdateFactory
                        .newLatLng(new LatLng(location.getLatitude(),
                                location.getLongitude()));
                baiduMap.animateMapStatus(update);// 显示地图
            }

            LatLng latLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            // Without an address string the list is left unchanged and the client keeps running
            // for the next fix.
            if (!TextUtils.isEmpty(location.getAddrStr())) {
                poiList.clear();
                PoiInfo poiInfo = new PoiInfo();
                // The seed row uses the location description as its name and the full address
                // string as its address.
                poiInfo.name = location.getLocationDescribe();
                                poiInfo.address = location.getAddrStr();
                poiInfo.city = location.getCity();

                poiInfo.location = latLng;
                poiList.add(poiInfo);
                // Stopping here ends periodic fixes, so later position changes come only from
                // drags or the locate button.
                if (locationClient != null && locationClient.isStarted()) {
                    locationClient.stop();
                }
                // 以latLng为中心，2km为半径，附近指定关键字所在的地点
                poiSearch.searchNearby(new PoiNearbySearchOption().radius(2000)
                        .pageCapacity(20).location(latLng).pageNum(0)
                        .keyword("大厦|公园|商场|地铁站|餐厅"));
            }

        }
    }
}
