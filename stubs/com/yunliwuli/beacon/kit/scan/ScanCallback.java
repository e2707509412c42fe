// Stand-in for the yunliwuli beacon SDK's scan listener (com.yunliwuli.beacon.kit.scan.ScanCallback),
// called by BeaconScanner on the main thread.
package com.yunliwuli.beacon.kit.scan;

import com.yunliwuli.beacon.kit.model.BeaconDevice;

import java.util.ArrayList;

public interface ScanCallback {

    /** The beacons currently in range (a fresh list each time). */
    void onDevicesUpdated(ArrayList<BeaconDevice> devices);

    /** A beacon seen for the first time. */
    void onDeviceFound(BeaconDevice device);

    /** A beacon not heard for BeaconScanner.LOST_AFTER_MS. */
    void onDeviceLost(BeaconDevice device);
}
