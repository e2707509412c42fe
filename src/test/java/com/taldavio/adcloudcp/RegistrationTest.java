package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taldavio.adcloudcp.activity.*;
import com.taldavio.adcloudcp.scan.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Jobs 5–9: registering terminals from the home tab's add button. */
public class RegistrationTest extends AppTestBase {
    static final String CODE19 = "ADC9-1001-1001-1001", CODE23 = "ADC9-2001-2001-2001-X01";

    @Before
    public void devices() {
        // The scan screen's beep (R.raw.beep) needs media info from Robolectric's MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(GeoSource.geocoder()).setFromLocation(Arrays.asList(
                address("文三路100号", "西湖文化广场", 30.2800, 120.1300),
                address("黄龙路1号", "黄龙体育中心", 30.2700, 120.1400)));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.28);
        here.setLongitude(120.13);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    static Address address(String street, String feature, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("浙江省");
        a.setLocality("杭州市");
        a.setSubLocality("西湖区");
        a.setFeatureName(feature);
        a.setAddressLine(0, street);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** Logs in and shows home with the first company's quota loaded. */
    static MainActivity2 home(String phone, String password) throws Exception {
        Activity login = launch();
        type(login, R.id.edit_user_number, phone);
        type(login, R.id.edit_user_pwd, password);
        click(login, R.id.submit_btn);
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        MainActivity2 home = next(MainActivity2.class);
        waitUntil(() -> text(home, R.id.terminal_terAmount_tv).contains("终端"));
        return home;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Shows the QR code of text to the scan screen's camera as one preview frame. */
    static void scan(CaptureActivity a, String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        if (a.getDecodeHandler() == null) {
            ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
                cb.surfaceCreated(holder);
            }
        }
        assertNotNull("decoding", a.getDecodeHandler());
        int w = 640, h = 480, size = Math.min(a.getCropWidth(), a.getCropHeight());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // Portrait crop pixel (i, j) is frame pixel (x, y) before the 90° turn.
                int x = a.getCropTop() + j, y = h - 1 - a.getCropLeft() - i;
                frame[x + y * w] = qr.get(i, j) ? 0 : (byte) 255;
            }
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        waitUntil(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row, opens the scan screen, scans text and returns the code to the row's screen. */
    static void scanInto(Activity parent, int row, String text) throws Exception {
        click(parent, row);
        CaptureActivity capture = next(CaptureActivity.class);
        scan(capture, text);
        back(parent, capture);
    }

    static View row(Activity a, int list, int position) {
        ListView view = a.findViewById(list);
        waitUntil(() -> view.getChildCount() > position);
        return view.getChildAt(position);
    }

    static void pickScenario(TerminalRegistrationActivity form, int position) {
        click(form, R.id.select_use_scenario_tv);
        UseScenarioActivity picker = next(UseScenarioActivity.class);
        row(picker, R.id.use_scenario_list, position).findViewById(R.id.select_layout).performClick();
        back(form, picker);
    }

    static LocationSearchActivity pickLocation(TerminalRegistrationActivity form, int position) {
        click(form, R.id.city_layout);
        LocationSearchActivity picker = next(LocationSearchActivity.class);
        ListView list = picker.findViewById(R.id.lv_address);
        View item = row(picker, R.id.lv_address, position);
        list.performItemClick(item, position, position);
        back(form, picker);
        return picker;
    }

    /** Home (5 left) → single screen → scanned code → the form. */
    static TerminalRegistrationActivity form() throws Exception {
        click(home(PHONE, PASSWORD), R.id.add_user_image);
        click(next(SelectTerminalTypeActivity.class), R.id.dan_terminal_type);
        D_ScanSelectTpeyActivity d = next(D_ScanSelectTpeyActivity.class);
        scanInto(d, R.id.layout_dan, "http://t.example/r?terCode=" + CODE19 + "&v=1");
        click(d, R.id.next_d_tv);
        return next(TerminalRegistrationActivity.class);
    }

    @Test
    public void job5RegisterSingleScreen() throws Exception {
        MainActivity2 home = home("13800000002", "654321");
        assertEquals("可注册终端：1台", text(home, R.id.terminal_terAmount_tv));
        click(home, R.id.add_user_image);
        SelectTerminalTypeActivity types = next(SelectTerminalTypeActivity.class);
        click(types, R.id.T_terminal_type);
        assertEquals("当前授权终端少于2台，不可注册T型屏", toast());
        click(types, R.id.dan_terminal_type);
        D_ScanSelectTpeyActivity d = next(D_ScanSelectTpeyActivity.class);
        click(d, R.id.next_d_tv);
        assertEquals("终端尚未扫码", toast());
        scanInto(d, R.id.layout_dan, "http://t.example/r?terCode=" + CODE19 + "&v=1");
        assertEquals(CODE19, text(d, R.id.dan_code_tv));
        scanInto(d, R.id.layout_ibea_d, "C8:FD:19:00:01:01/10010/101/x");
        assertEquals("C8:FD:19:00:01:01", text(d, R.id.ibea_d_tv));
        click(d, R.id.next_d_tv);
        TerminalRegistrationActivity form = next(TerminalRegistrationActivity.class);
        type(form, R.id.edit_terminal_name, "一楼大堂屏一楼大堂屏一楼大堂屏一楼大堂屏ABCDE");
        assertEquals(20, text(form, R.id.edit_terminal_name).length());
        pickScenario(form, 0);
        pickLocation(form, 0);
        click(form, R.id.next_tv);
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        RegisterSuccessActivity done = next(RegisterSuccessActivity.class);
        assertEquals(0, done.getIntent().getIntExtra("amount", -1));
        assertEquals("剩余可注册终端：0台", text(home, R.id.terminal_terAmount_tv));
        click(done, R.id.go_on_tv);
        assertEquals("无注册数量，为你跳转到首页", toast());
        assertEquals(MainActivity2.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.add_user_image);
        assertEquals("抱歉，你已经超出授权数量,无法注册新终端", toast());
    }
}
