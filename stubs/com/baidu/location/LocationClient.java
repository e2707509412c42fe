// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). Locations come
// from the Android host's LocationManager: start() asks the network provider (and GPS when the option
// opens it) for updates every scanSpan ms and hands over the newest last known location of those
// providers; requestLocation() hands over the last known location again while started. Each location
// reaches the registered BDLocationListeners on the main thread as a BDLocation, with its address
// parts from the host's Geocoder when the option asks for them (see GeoSource). Under Robolectric a
// test feeds locations with ShadowLocationManager.setLastKnownLocation / simulateLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.GeoSource;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener hostListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // 只关心位置本身
        }

        @Override
        public void onProviderEnabled(String provider) {
            // 只关心位置本身
        }

        @Override
        public void onProviderDisabled(String provider) {
            // 只关心位置本身
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = locationManager();
        for (String provider : providers(manager)) {
            try {
                // A scanSpan of 0 asks the provider for updates as often as it gives them, not for
                // the single fix the Baidu SDK makes of spans under 1000 ms.
                manager.requestLocationUpdates(provider, option.scanSpan, 0, hostListener,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                // 没有定位权限：这个来源不提供位置
            }
        }
        postLastKnown(manager);
    }

    public void requestLocation() {
        if (started) {
            postLastKnown(locationManager());
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        locationManager().removeUpdates(hostListener);
        handler.removeCallbacksAndMessages(null);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> providers(LocationManager manager) {
        List<String> all = manager.getAllProviders();
        List<String> used = new ArrayList<String>();
        if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
            used.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            used.add(LocationManager.NETWORK_PROVIDER);
        }
        return used;
    }

    private void postLastKnown(LocationManager manager) {
        Location newest = null;
        for (String provider : providers(manager)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // 没有定位权限：这个来源不提供位置
            }
        }
        // With no last known location, or without location permission, no listener is called at
        // all here, whereas the Baidu SDK still calls back with a BDLocation whose location type
        // carries an error code.
        if (newest != null) {
            final Location location = newest;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(location);
                }
            });
        }
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        BDLocation bdLocation = new BDLocation(location);
        if (option.needAddress) {
            List<Address> addresses = GeoSource.near(location.getLatitude(), location.getLongitude(), 1);
            if (!addresses.isEmpty()) {
                bdLocation.setAddress(addresses.get(0), option.needLocationDescribe);
            }
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
