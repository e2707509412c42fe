// Stand-in for the yunliwuli beacon SDK's device model (com.yunliwuli.beacon.kit.model.BeaconDevice;
// the shortened form com.yunliwuli.beacon.kit.b.a_2). One iBeacon heard in a Bluetooth LE scan:
// the Android BluetoothDevice, the iBeacon uuid, major and minor (as hex strings, the app parses them
// with radix 16), the signal strength and measured power (tx power at 1 m), and whether it accepts
// connections. Sorted strongest signal first.
package com.yunliwuli.beacon.kit.model;

import android.bluetooth.BluetoothDevice;

public class BeaconDevice implements Comparable<BeaconDevice> {

    private final BluetoothDevice device;
    private final String uuid;
    private final String major;
    private final String minor;
    private final int txPower;
    private final int rssi;
    private final boolean connectable;

    public BeaconDevice(BluetoothDevice device, String uuid, String major, String minor,
                        int txPower, int rssi, boolean connectable) {
        this.device = device;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
        this.connectable = connectable;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public String getUuid() {
        return uuid;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isConnectable() {
        return connectable;
    }

    /**
     * Distance in metres estimated from the signal (log-distance path loss, exponent 2):
     * 10 ^ ((txPower - rssi) / 20), rounded to centimetres.
     */
    public double getDistance() {
        double metres = Math.pow(10d, (txPower - rssi) / 20d);
        return Math.round(metres * 100d) / 100d;
    }

    @Override
    public int compareTo(BeaconDevice other) {
        return other.rssi < rssi ? -1 : (other.rssi == rssi ? 0 : 1);
    }
}
