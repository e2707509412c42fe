// Stand-in for the yunliwuli beacon SDK's scanner (com.yunliwuli.beacon.kit.scan.BeaconScanner).
// Beacons come from the Android Bluetooth LE scan
// (BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(callback)): every
// advertisement carrying iBeacon manufacturer data (company 0x004C, then 0x02 0x15, uuid 16 bytes,
// major 2, minor 2, measured tx power 1, big-endian) becomes a BeaconDevice, one per device address.
// While scanning is enabled the ScanCallback hears onDeviceFound / onDevicesUpdated on each
// advertisement, and once a second onDevicesUpdated with the beacons in range; a beacon not heard for
// LOST_AFTER_MS is dropped with onDeviceLost. All callbacks run on the main thread.
package com.yunliwuli.beacon.kit.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yunliwuli.beacon.kit.model.BeaconDevice;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BeaconScanner {

    /** A beacon not heard for this long is out of range. */
    public static final long LOST_AFTER_MS = 10000;
    private static final long UPDATE_INTERVAL_MS = 1000;
    private static final int APPLE_COMPANY_ID = 0x004C;

    private static BeaconScanner instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<String, BeaconDevice> devices = new LinkedHashMap<String, BeaconDevice>();
    private final HashMap<String, Long> lastSeen = new HashMap<String, Long>();
    private ScanCallback scanCallback;
    private boolean scanEnabled;
    /** The LE scanner the running scan was started on; null while not scanning. */
    private BluetoothLeScanner leScanner;

    private final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvertisement(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onAdvertisement(result);
            }
        }
    };

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            Iterator<Map.Entry<String, BeaconDevice>> it = devices.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, BeaconDevice> entry = it.next();
                if (now - lastSeen.get(entry.getKey()) > LOST_AFTER_MS) {
                    it.remove();
                    lastSeen.remove(entry.getKey());
                    if (isReporting()) {
                        scanCallback.onDeviceLost(entry.getValue());
                    }
                }
            }
            if (isReporting()) {
                scanCallback.onDevicesUpdated(new ArrayList<BeaconDevice>(devices.values()));
            }
            handler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    private BeaconScanner() {
    }

    /** The one scanner of the process (the context is not needed: the default Bluetooth adapter is used). */
    public static synchronized BeaconScanner getInstance(Context context) {
        if (instance == null) {
            instance = new BeaconScanner();
        }
        return instance;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setBackgroundScan(boolean backgroundScan) {
        // 扫描由系统蓝牙完成，一直进行到 stopScan，前台后台都一样
    }

    /** Starts a fresh LE scan (ending a running one); with Bluetooth off (no LE scanner) nothing is scanned. */
    public void startScan() {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        devices.clear();
        lastSeen.clear();
        leScanner = scanner;
        scanner.startScan(leCallback);
        handler.postDelayed(updateTask, UPDATE_INTERVAL_MS);
    }

    public void stopScan() {
        handler.removeCallbacks(updateTask);
        if (leScanner != null) {
            leScanner.stopScan(leCallback);
            leScanner = null;
        }
    }

    /** Whether found beacons are reported to the ScanCallback. */
    public void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    private boolean isReporting() {
        return scanEnabled && scanCallback != null;
    }

    private void onAdvertisement(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return; // 不是 iBeacon 广播
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 21);
        UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        int txPower = buffer.get();
        boolean connectable = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || result.isConnectable();
        String address = result.getDevice().getAddress();
        BeaconDevice device = new BeaconDevice(result.getDevice(),
                uuid.toString().toUpperCase(Locale.US),
                String.format(Locale.US, "%04X", major),
                String.format(Locale.US, "%04X", minor),
                txPower, result.getRssi(), connectable);
        boolean isNew = !devices.containsKey(address);
        devices.put(address, device);
        lastSeen.put(address, SystemClock.elapsedRealtime());
        if (isReporting()) {
            if (isNew) {
                scanCallback.onDeviceFound(device);
            }
            scanCallback.onDevicesUpdated(new ArrayList<BeaconDevice>(devices.values()));
        }
    }
}
