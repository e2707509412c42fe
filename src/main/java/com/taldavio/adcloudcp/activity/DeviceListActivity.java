/*
 * Scans for nearby BLE beacons, lists them sorted, and checks a tapped beacon with the server.
 * initViews exits early when the device lacks BLE; otherwise it builds the list and progress
 * dialog, then starts the shared BeaconScanner. The scanner callback replaces the list on the UI
 * thread on each update. A tap builds a Beainfo from the device, signs its MAC into a token and
 * posts an isExist request; onSuccess then either returns the beacon to the caller or opens
 * TerminalInfoActivity, depending on the "type" extra. onDestroy stops the scanner, clears its
 * callback and resets the static selectedDevice.
 */
package com.taldavio.adcloudcp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.adapter.BeaconDeviceAdapter;
import com.taldavio.adcloudcp.model.Beainfo;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;
import com.yunliwuli.beacon.kit.model.BeaconDevice;
import com.yunliwuli.beacon.kit.scan.BeaconScanner;
import com.yunliwuli.beacon.kit.scan.ScanCallback;
import com.yunliwuli.beacon.kit.service.UartService;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceListActivity extends BaseViewActivity {
    protected static String deviceName;

    /**
     * Message codes for handler: MSG_CONNECT_FAILED closes the dialog with a toast,
     * MSG_UPDATE_DEVICES sends a refresh broadcast, and MSG_SHOW_DEVICES reposts itself as
     * MSG_UPDATE_DEVICES.
     */
    private final static int MSG_CLEAR = 1;
    public final static int MSG_CONNECT_FAILED = 3;
    public final static int MSG_UPDATE_DEVICES = 5;
    public final static int MSG_SHOW_DEVICES = 6;

    /**
     * Request code for the system enable-Bluetooth prompt started by enableBluetooth.
     */
    private final static int REQUEST_ENABLE_BT = 2;
    /**
     * Request code given to postJson for the isExist check; onSuccess here does not branch on the
     * request code, only on the result code and the "type" extra.
     */
    public final static int REQUEST_IS_EXIST = 1030;

    /**
     * Static, so it is shared across instances and visible to other classes; set on each tap and
     * reset to null in onDestroy.
     */
    public static BeaconDevice selectedDevice;
    public static boolean connecting = false;

    /**
     * Built from the tapped device and sent back under the "beainfo" extra once the server accepts
     * it.
     */
    public Beainfo selectedBeacon;

    ListView deviceListView;
    ProgressDialog progressDialog;
    public Context appContext;

    public String logTag = "tag";

    public static long lastScanTime = 0;

    private BeaconDeviceAdapter deviceAdapter;
    /**
     * Click positions index into this list, so it must always be the same list the current adapter
     * was built from.
     */
    private ArrayList<BeaconDevice> devices = new ArrayList<BeaconDevice>();

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.device;
    }

    @Override
    protected void initViews() {
        setTitleText("搜索附近");

        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }

        // The activity itself serves as the context for the scanner, the local broadcasts and the
        // handler's toasts.
        appContext = this;

        Toast.makeText(this, "scan   on backgroud...", Toast.LENGTH_SHORT)
                .show();

        initDeviceList();
        initProgressDialog();

        BeaconScanner backgroundScanner = BeaconScanner
                .getInstance(appContext);
        System.gc();
        // When Bluetooth is off, the user is asked to turn it on, but scanning is still configured
        // below without waiting for the answer.
        if (!backgroundScanner.isBluetoothEnabled()) {
            Toast.makeText(this, R.string.ble_not_open, Toast.LENGTH_SHORT)
                    .show();
            enableBluetooth();
        }

        // The scanner is put in background mode and started before the callback is attached just
        // below.
        backgroundScanner.setBackgroundScan(true);
        backgroundScanner.startScan();
        backgroundScanner.setScanEnabled(true);

        backgroundScanner
                .setScanCallback(new ScanCallback() {

                    @Override
                    public void onDevicesUpdated(
                            final ArrayList<BeaconDevice> foundDevices) {
                        // The list and adapter are UI objects, so the update is moved onto the
                        // main thread.
                        DeviceListActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The scanner's list is adopted and sorted in place, and a fresh
                                // adapter is built over it so click positions match what is shown.
                                DeviceListActivity.this.devices = foundDevices;
                                Collections.sort(devices);
                                deviceAdapter = new BeaconDeviceAdapter(
                                        DeviceListActivity.this, devices);
                                deviceListView.setAdapter(deviceAdapter);
                            }

                        });
                    }

                    // Single-device found/lost events are ignored; only full-list updates change
                    // the UI.
                    @Override
                    public void onDeviceFound(
                            BeaconDevice device) {
                    }

                    @Override
                    public void onDeviceLost(
                            BeaconDevice device) {
                    }
                });
    }

    /**
     * The list starts bound to the empty initial list and shows nothing until the first scanner
     * update.
     */
    private void initDeviceList() {
        deviceListView = (ListView) findViewById(R.id.new_devices);
        deviceAdapter = new BeaconDeviceAdapter(this, devices);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void enableBluetooth() {
        Intent enableBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling fires the dialog's cancel listener, which refreshes the adapter.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Drops any queued failure message so the handler does not cancel the dialog or toast
        // after destruction.
        if (handler != null) {
            handler.removeMessages(MSG_CONNECT_FAILED);
        }
        // Stops the shared scanner singleton and removes the callback so the scanner no longer
        // calls into this activity.
        BeaconScanner backgroundScanner = BeaconScanner
                .getInstance(appContext);
        backgroundScanner.stopScan();
        backgroundScanner.setScanEnabled(false);
        backgroundScanner.setScanCallback(null);
        selectedDevice = null;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation; only the positive button finishes, and the negative button
        // just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.popup_title)
                .setMessage(R.string.popup_message)
                .setPositiveButton(R.string.popup_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                DeviceListActivity.this.finish();
                            }
                        }).setNegativeButton(R.string.popup_no, null).show();
    }

    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);
        // Callers choose the outcome with the "type" extra (default 0); only 3 and 10 trigger an
        // action.
        int type = getIntent().getIntExtra("type", 0);
        // A result code of "1" is the accepted path; any other code only shows a toast that the
        // beacon is already bound or an error occurred.
        if (ResponseParser.parseResultCode(result).equals("1")) {

            // Type 3 hands the beacon back to the caller with RESULT_OK and closes this screen.
            if (type == 3) {

                Intent intent = new Intent();
                intent.putExtra("beainfo", selectedBeacon);
                setResult(RESULT_OK, intent);
                finish();
            }
            // Type 10 opens TerminalInfoActivity with the beacon and the forwarded "oldTer" extra,
            // and this activity stays open.
            if (type == 10) {
                Intent intent = new Intent(this, TerminalInfoActivity.class);
                intent.putExtra("type", 10);
                intent.putExtra("beainfo", selectedBeacon);
                // The cast selects the Parcelable overload of putExtra.
                intent.putExtra("oldTer",
                        (Parcelable) getIntent().getParcelableExtra("oldTer"));
                startActivity(intent);
            }

        } else {

            AdCloudApplication.showToast("iBeacon 已经绑定或者错误！！！");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            selectedDevice = devices.get(position);
            selectedBeacon = new Beainfo();
            selectedBeacon.externalId = selectedDevice.getMac();
            selectedBeacon.uuid = selectedDevice.getUuid();
            // Major and minor arrive as hex text and are stored as decimal text, e.g. "00FF"
            // becomes 255 and then "255"; text that is not hex throws NumberFormatException out of
            // the click handler.
            selectedBeacon.major = Integer.parseInt(selectedDevice.getMajor(), 16) + "";
            selectedBeacon.minor = Integer.parseInt(selectedDevice.getMinor(), 16) + "";
            selectedBeacon.name = selectedDevice.getName();

            // The token input is the fixed prefix, the key "extenalId" and the MAC joined without
            // separators, e.g. MAC "AA:BB" gives prefix + "extenalIdAA:BB"; the same key spelling
            // is used in the query.
            String tokenInput = "YOUR_APP_SECRET" + "extenalId" + selectedBeacon.externalId;
            String token = TokenUtil.createToken(tokenInput);
            Log.i("AdCloud", "md5" + token);
            String url = "isExist?&token=" + token + "&extenalId=" + selectedBeacon.externalId;
            Log.i("AdCloud", url);
            // The server's answer comes back through onSuccess with REQUEST_IS_EXIST.
            postJson(url, null, REQUEST_IS_EXIST);
        }
    };

    /**
     * The dialog can be cancelled with back but not by touching outside it; cancelling refreshes
     * the device adapter.
     */
    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(null);
        progressDialog.setIcon(null);
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (deviceAdapter != null) {
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                });
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers registered in this process get it.
     */
    private void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and its
     * messages can touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR:
                    // Only removes further queued MSG_CLEAR messages; nothing else is cleared.
                    removeMessages(MSG_CLEAR);
                    break;
                case MSG_CONNECT_FAILED:
                    progressDialog.cancel();

                    Toast.makeText(appContext,
                            appContext.getString(R.string.connect_failed),

                            Toast.LENGTH_SHORT).show();
                    break;

                case MSG_UPDATE_DEVICES:
                    sendBroadcastAction(UartService.ACTION_REFRESH);
                    break;
                case MSG_SHOW_DEVICES: {
                    // Reposting makes the refresh broadcast happen on a later pass of the message
                    // loop instead of immediately.
                    handler.sendEmptyMessage(MSG_UPDATE_DEVICES);
                    break;
                }

                default:
                    break;
            }
        }
    };
}
