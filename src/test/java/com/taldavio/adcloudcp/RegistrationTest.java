/*
 * Drives the terminal registration screens end to end in Robolectric, starting from a logged-in
 * home screen and going through type choice, code scanning, the form, its pickers and the success
 * screen. Device state is set before each test: location permission, geocoder places and a last
 * known network fix. Scans are simulated by drawing a real QR code into one camera preview frame.
 * BLE beacons are simulated by adding scan results to the shadow scanner. Posted form bodies are
 * captured by an OkHttp interceptor so the request signing can be checked.
 */
package com.taldavio.adcloudcp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.GeoSource;
import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taldavio.adcloudcp.activity.*;
import com.taldavio.adcloudcp.model.Beainfo;
import com.taldavio.adcloudcp.scan.camera.CameraManager;

import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.*;

/** Registering terminals from the home tab's add button. */
public class RegistrationTest extends AppTestBase {
    static final String CODE19 = "ADC9-1001-1001-1001", CODE23 = "ADC9-2001-2001-2001-X01",
            QR19 = "http://t.example/r?terCode=" + CODE19 + "&v=1";

    @Before
    public void devices() {
        // Stand-ins: location permission, the geocoder's places, the fix.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // Each row is address line, feature name, latitude and longitude; every place shares the
        // same province, city and district, so the form's region text is the same whichever place
        // is picked.
        List<Address> places = new ArrayList<>();
        for (String[] p : new String[][] {{"文三路100号", "西湖文化广场", "30.28", "120.13"},
                {"黄龙路1号", "黄龙体育中心", "30.27", "120.14"}}) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setSubLocality("西湖区");
            a.setAddressLine(0, p[0]);
            a.setFeatureName(p[1]);
            a.setLatitude(Double.parseDouble(p[2]));
            a.setLongitude(Double.parseDouble(p[3]));
            places.add(a);
        }
        // Every reverse geocode returns these two places until a test replaces the list.
        shadowOf(GeoSource.geocoder()).setFromLocation(places);
        // The fix matches the first place's coordinates, so the first place is the one the picker
        // marks as current.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.28);
        here.setLongitude(120.13);
        shadowOf(app().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Logs in; home with the first company's quota. */
    static MainActivity2 home(String phone, String password) throws Exception {
        logInAs(phone, password);
        MainActivity2 home = next(MainActivity2.class);
        // Company data loads asynchronously, so returning before the name appears would let quota
        // assertions read an empty view.
        waitUntil(() -> !text(home, R.id.main_company_name_tv).isEmpty()); // the company list has come
        return home;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Shows the QR code of text to the scan screen's camera as one preview frame. */
    static void scan(CaptureActivity a, String text) throws Exception {
        // Idling first lets pending setup posted during the activity's start finish before the
        // surface and decode handler are checked.
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Only create the surface when no decode handler exists yet; a second surfaceCreated would
        // reopen the camera that an earlier scan already opened.
        if (a.getDecodeHandler() == null) {
            a.surfaceCreated(holder);
        }
        // The QR code is square, so it is drawn at the smaller crop side to fit entirely inside
        // the crop area.
        int w = 640, h = 480, size = Math.min(a.getCropWidth(), a.getCropHeight());
        var qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // The frame holds w*h luminance bytes plus half as many again, 640*480*3/2 = 460800;
        // filling it all with 255 makes every pixel outside the code white.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) { // crop pixel (i, j) before the frame's 90° turn
                // Crop column i lands on frame row h-1-cropLeft-i, and crop row j on frame column
                // cropTop+j. With a crop at (0,0), pixel (0,0) goes to index 479*640 = 307 and 840
                // more, i.e. 306560, the start of the last frame row.
                frame[a.getCropTop() + j + (h - 1 - a.getCropLeft() - i) * w] = qr.get(i, j) ? 0 : (byte) 255;
            }
        }
        // The camera is read reflectively from the CameraManager singleton, so this works only
        // after surfaceCreated has opened it.
        shadowOf((Camera) ReflectionHelpers.getField(CameraManager.getInstance(), "camera"))
                .invokePreviewCallback(frame);
        // Decoding results are posted back to the main looper, so it must be idled before the
        // caller looks at the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        // Robolectric does not deliver activity results by itself, so the result is copied by
        // hand, and only after the child has called finish.
        waitUntil(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row, scans text on the scan screen it opens, hands the result back. */
    static void scanInto(Activity parent, int row, String text) throws Exception {
        click(parent, row);
        CaptureActivity capture = next(CaptureActivity.class);
        scan(capture, text);
        back(parent, capture);
    }

    static View row(Activity a, int list, int position) {
        ListView view = a.findViewById(list);
        // The adapter fills asynchronously; waiting for a count beyond the position avoids an
        // index error on a list still loading.
        waitUntil(() -> view.getAdapter().getCount() > position);
        // Passing null builds a fresh row view rather than reading a laid-out child, so only
        // listeners set inside the adapter's getView fire on it.
        return view.getAdapter().getView(position, null, view);
    }

    /**
     * Uses the position as the item id too; the list's item click listener receives this built
     * row.
     */
    static void tap(Activity a, int list, int position) {
        ((ListView) a.findViewById(list)).performItemClick(row(a, list, position), position, position);
    }

    static void pickScenario(TerminalRegistrationActivity form, int position) {
        click(form, R.id.select_use_scenario_tv);
        UseScenarioActivity picker = next(UseScenarioActivity.class);
        // The choice is made through the row's select layout, not the list's item click.
        row(picker, R.id.use_scenario_list, position).findViewById(R.id.select_layout).performClick();
        back(form, picker);
    }

    static LocationSearchActivity pickLocation(TerminalRegistrationActivity form, int position) {
        click(form, R.id.city_layout);
        LocationSearchActivity picker = next(LocationSearchActivity.class);
        tap(picker, R.id.lv_address, position);
        back(form, picker);
        return picker;
    }

    static SelectTerminalTypeActivity types(MainActivity2 home) {
        click(home, R.id.add_user_image);
        return next(SelectTerminalTypeActivity.class);
    }

    static D_ScanSelectTpeyActivity single() throws Exception {
        // Uses the default account, whose quota allows single-screen registration.
        click(types(home(PHONE, PASSWORD)), R.id.dan_terminal_type);
        return next(D_ScanSelectTpeyActivity.class);
    }

    static TerminalRegistrationActivity form() throws Exception {
        D_ScanSelectTpeyActivity d = single();
        // QR19 carries a 19-character code that the scan screen accepts, so the next step opens
        // the form.
        scanInto(d, R.id.layout_dan, QR19);
        click(d, R.id.next_d_tv);
        return next(TerminalRegistrationActivity.class);
    }

    static RegisterSuccessActivity register(TerminalRegistrationActivity form) {
        click(form, R.id.next_tv);
        // Registration answers asynchronously, so the success screen is started only after the
        // server replies.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next(RegisterSuccessActivity.class);
    }

    @Test
    public void registerSingleScreen() throws Exception {
        // This account's quota is one terminal, which both lets the single screen through and
        // makes the T type, needing two, refuse.
        MainActivity2 home = home("13800000002", "654321");
        assertEquals("可注册终端：1台", text(home, R.id.terminal_terAmount_tv));
        SelectTerminalTypeActivity types = types(home);
        click(types, R.id.T_terminal_type);
        assertEquals("当前授权终端少于2台，不可注册T型屏", toast());
        click(types, R.id.dan_terminal_type);
        D_ScanSelectTpeyActivity d = next(D_ScanSelectTpeyActivity.class);
        click(d, R.id.next_d_tv);
        assertEquals("终端尚未扫码", toast());
        scanInto(d, R.id.layout_dan, QR19);
        assertEquals(CODE19, text(d, R.id.dan_code_tv));
        scanInto(d, R.id.layout_ibea_d, "C8:FD:19:00:01:01/10010/101/x");
        assertEquals("C8:FD:19:00:01:01", text(d, R.id.ibea_d_tv));
        click(d, R.id.next_d_tv);
        TerminalRegistrationActivity form = next(TerminalRegistrationActivity.class);
        type(form, R.id.edit_terminal_name, "一楼大堂屏一楼大堂屏一楼大堂屏一楼大堂屏ABCDE");
        // Input is cut to 20 characters; 25 were typed.
        assertEquals(20, text(form, R.id.edit_terminal_name).length());
        pickScenario(form, 0);
        pickLocation(form, 0);
        RegisterSuccessActivity done = register(form);
        // The home screen's quota drops as soon as registration succeeds, before returning home.
        assertEquals("剩余可注册终端：0台", text(home, R.id.terminal_terAmount_tv));
        click(done, R.id.back_home_tv);
        assertEquals(MainActivity2.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.add_user_image);
        // With the quota now zero, the add button refuses instead of opening the type screen.
        assertEquals("抱歉，你已经超出授权数量,无法注册新终端", toast());
    }

    /** Records each form the app's OkHttp client posts, as "name?body". */
    static List<String> bodies() {
        List<String> bodies = new ArrayList<>();
        // The interceptor is added to the shared client, so it records every later request in this
        // test, not just registration; callers read the last entry.
        AdCloudApplication.getInstance().getHttpClient().interceptors().add(chain -> {
            Buffer buffer = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(buffer);
                // Path segment 2 is the third path segment, recorded as the method name; bodyless
                // requests are not recorded.
                bodies.add(chain.request().httpUrl().pathSegments().get(2) + "?" + buffer.readUtf8());
            }
            return chain.proceed(chain.request());
        });
        return bodies;
    }

    @Test
    public void registerTType() throws Exception {
        MainActivity2 home = home(PHONE, PASSWORD);
        List<String> bodies = bodies();
        // After registering, the go-on button passes the remaining quota to the type screen.
        click(types(home), R.id.T_terminal_type);
        T_ScanSelectTpeyActivity t = next(T_ScanSelectTpeyActivity.class);
        click(t, R.id.next_t_bt);
        assertEquals("上屏尚未扫码", toast());
        scanInto(t, R.id.layout_shang, "x?terCode=" + CODE23);
        click(t, R.id.next_t_bt);
        assertEquals("下屏尚未扫码", toast());
        scanInto(t, R.id.layout_xia, QR19);
        click(t, R.id.next_t_bt);
        TerminalRegistrationActivity form = next(TerminalRegistrationActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.is_T_type_tv).getVisibility());
        type(form, R.id.edit_terminal_name, "电梯口 A座");
        pickScenario(form, 1);
        pickLocation(form, 1);
        RegisterSuccessActivity done = register(form);
        assertEquals("剩余可注册终端：3台", text(home, R.id.terminal_terAmount_tv));
        click(done, R.id.go_on_tv);
        assertEquals(3, next(SelectTerminalTypeActivity.class).getIntent().getIntExtra("amount", 0));

        // Sent: the token (md5 of names and values joined), then the parameters sorted by name.
        String[] pairs = bodies.get(bodies.size() - 1).split("&");
        // pairs[0] is the method and token; each later pair is name=value form-encoded. Removing
        // "=" and decoding joins name and value, so "a=1" becomes "a1".
        String sign = "";
        for (int i = 1; i < pairs.length; i++) {
            sign += URLDecoder.decode(pairs[i].replace("=", ""), "UTF-8");
        }
        assertEquals("city_name杭州市detail_addr文三路100号district_name西湖区latitude30.28longitude120.13"
                + "province_name浙江省scenario2ter_code1" + CODE23 + "ter_code2" + CODE19 + "ter_name电梯口 A座", sign);
        // The expected token is the MD5 of that joined text, as 32 lowercase hex digits;
        // BigInteger with signum 1 keeps the digest unsigned and %032x restores leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sign.getBytes("UTF-8"));
        assertEquals("registerTerminal?token=" + String.format("%032x", new BigInteger(1, md5)), pairs[0]);
    }

    @Test
    public void scenarioPickerMarksTheCurrentOne() throws Exception {
        TerminalRegistrationActivity form = form();
        pickScenario(form, 1);
        assertEquals("写字楼", text(form, R.id.select_use_scenario_tv));
        click(form, R.id.select_use_scenario_tv);
        UseScenarioActivity picker = next(UseScenarioActivity.class);
        // Counting down makes the first row call wait for all five rows before any visibility is
        // checked.
        for (int i = 4; i >= 0; i--) { // only the current one marked
            assertEquals(i == 1, row(picker, R.id.use_scenario_list, i).findViewById(R.id.select_image).getVisibility() == 0);
        }
        row(picker, R.id.use_scenario_list, 2).findViewById(R.id.select_layout).performClick();
        back(form, picker);
        assertEquals("酒店", text(form, R.id.select_use_scenario_tv));
    }

    @Test
    public void locationPickerFillsTheForm() throws Exception {
        TerminalRegistrationActivity form = form();
        LocationSearchActivity picker = pickLocation(form, 2);
        // Row 0 is the first geocoder place marked as current, and row 2 is the second place, the
        // one picked.
        assertEquals("[当前]西湖文化广场", text(row(picker, R.id.lv_address, 0), R.id.tv_addressName));
        assertEquals("黄龙体育中心", text(row(picker, R.id.lv_address, 2), R.id.tv_addressName));
        // The region text joins province, city and district; the detail address comes from the
        // picked place's address line.
        assertEquals("浙江省杭州市西湖区", text(form, R.id.city_tv));
        assertEquals("黄龙路1号", text(form, R.id.edit_terminal_address));
    }

    /** A point without places leaves the list as it is; the next drag lists the places there. */
    @Test
    public void dragAfterAPointWithoutPlaces() throws Exception {
        click(form(), R.id.city_layout);
        LocationSearchActivity picker = next(LocationSearchActivity.class);
        // Waits for the initial three rows so the later wait cannot be met by the first list.
        row(picker, R.id.lv_address, 2);
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMap map = ((MapView) picker.findViewById(R.id.bmapView)).getMap();
        // An empty result for the first drag must leave the rows as they were instead of clearing
        // them.
        shadowOf(GeoSource.geocoder()).setFromLocation(new ArrayList<>());
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.0, 120.0)));
        shadowOf(Looper.getMainLooper()).idle();
        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, "延安路1号");
        place.setFeatureName("湖滨银泰");
        shadowOf(GeoSource.geocoder()).setFromLocation(List.of(place));
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.26, 120.16)));
        // The second drag's lookup runs asynchronously, so the test polls until row 0 shows the
        // new place with the current marker.
        waitUntil(() -> text(row(picker, R.id.lv_address, 0), R.id.tv_addressName).equals("[当前]湖滨银泰"));
    }

    /** The scan screen lets go of the camera while it is away and takes it back on return. */
    @Test
    public void scanScreenReleasesTheCameraWhileAway() throws Exception {
        D_ScanSelectTpeyActivity d = single();
        click(d, R.id.layout_dan);
        // The scan screen is built through a controller instead of next() so the test can pause
        // and resume it.
        ActivityController<CaptureActivity> screen = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        CaptureActivity capture = screen.get();
        capture.surfaceCreated(shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder());
        // Keeps the camera opened by surfaceCreated, since after resume the singleton may hold a
        // different instance.
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        screen.pause();
        assertTrue(shadowOf(camera).isReleased());
        screen.resume();
        // scan() reads the camera field again, so it reaches whatever camera resume opened.
        scan(capture, QR19);
        back(d, capture);
        assertEquals(CODE19, text(d, R.id.dan_code_tv));
    }

    static void beacon(BluetoothAdapter adapter, String mac, int major, int minor, int rssi) {
        // 27 bytes: a six-byte header, a 16-byte UUID from the two longs, two-byte major, two-byte
        // minor and a final byte; the UUID is the one the beacon tests expect back.
        ByteBuffer adv = ByteBuffer.allocate(27).put(new byte[] {26, (byte) 0xFF, 0x4C, 0, 2, 0x15});
        adv.putLong(0xFDA50693A4E24FB1L).putLong(0xAFCFC6EB07647825L);
        adv.putShort((short) major).putShort((short) minor).put((byte) -59);
        // ScanRecord has no public constructor for raw bytes, so its static parser is called
        // reflectively.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, adv.array()));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice(mac), record, rssi, 0));
    }

    @Test
    public void findBeaconWithoutQr() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The three signal strengths, -50, -80 and -65, are listed strongest first: 00:00:01, then
        // 00:01:03, then 00:01:02.
        beacon(adapter, "C8:FD:19:00:00:01", 10001, 1, -50);
        beacon(adapter, "C8:FD:19:00:01:02", 10010, 102, -80);
        beacon(adapter, "C8:FD:19:00:01:03", 10010, 103, -65);
        D_ScanSelectTpeyActivity d = single();
        click(d, R.id.layout_ibea_d);
        CaptureActivity capture = next(CaptureActivity.class);
        click(capture, R.id.tv_light);
        DeviceListActivity search = next(DeviceListActivity.class);
        // Idling for a second of looper time lets the device list's timed scan deliver its
        // results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] order = {"00:00:01", "00:01:03", "00:01:02"}; // strongest first
        // Counting down waits for all three rows before checking any.
        for (int i = 2; i >= 0; i--) {
            assertEquals("MAC地址：C8:FD:19:" + order[i], text(row(search, R.id.new_devices, i), R.id.address));
        }
        assertEquals("103", text(row(search, R.id.new_devices, 1), R.id.minor));
        search.onBackPressed();
        // Back asks for confirmation first; the dialog is left open, and the list still takes
        // taps.
        assertEquals("确定退出搜索吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        tap(search, R.id.new_devices, 0);
        // The strongest beacon has already been bound, so tapping it refuses it with a toast and
        // leaves the list open.
        waitUntil(() -> "iBeacon 已经绑定或者错误！！！".equals(toast()));
        tap(search, R.id.new_devices, 1);
        // The chosen beacon flows back through two screens: from the list to the scan screen, then
        // to the selection screen.
        back(capture, search);
        back(d, capture);
        assertEquals("C8:FD:19:00:01:03", text(d, R.id.ibea_d_tv));
    }

    @Test
    public void captureParsesCodesPerScanType() throws Exception {
        D_ScanSelectTpeyActivity d = single();
        click(d, R.id.layout_dan);
        CaptureActivity c = next(CaptureActivity.class);
        // Screen codes (types 0, 1, 2): after "terCode=" up to "&", 19 or 23 characters, then isExist.
        for (String bad : new String[] {"http://t.example/r?id=" + CODE19, "x?terCode=ADC9-1001&v=1"}) {
            scan(c, bad);
            assertEquals("错误二维码~_~\n" + bad, toast());
        }
        scan(c, "x?terCode=ADC1-0001-0001-0001");
        // A duplicate code keeps the scan screen open so another code can be scanned.
        waitUntil(() -> "终端注册码重复".equals(toast()));
        assertFalse(c.isFinishing());
        scan(c, "x?terCode=" + CODE23);
        back(d, c);
        assertEquals(CODE23, text(d, R.id.dan_code_tv));
        // Beacon codes (type 3): exactly four "/" parts, extenalId checked with isExist.
        click(d, R.id.layout_ibea_d);
        CaptureActivity b = next(CaptureActivity.class);
        // An empty fourth part counts as malformed, so this is refused before any server check.
        scan(b, "C8:FD:19:00:01:02/10010/102/");
        assertEquals("错误二维码~_~\nC8:FD:19:00:01:02/10010/102/", toast());
        scan(b, "C8:FD:19:00:00:01/10001/1/x");
        waitUntil(() -> "beacon被绑定过".equals(toast()));
        scan(b, "C8:FD:19:00:01:02/10010/102/x");
        waitUntil(b::isFinishing);
        // An accepted beacon is returned as a parcelable Beainfo, whose uuid is the one the
        // advertisement-based tests also expect.
        Beainfo beacon = shadowOf(b).getResultIntent().getParcelableExtra("ibeacon");
        assertEquals("C8:FD:19:00:01:02 10010 102 FDA50693-A4E2-4FB1-AFCF-C6EB07647825",
                String.join(" ", beacon.externalId, beacon.major, beacon.minor, beacon.uuid));
    }

    @Test
    public void registrationFormChecks() throws Exception {
        click(types(home(PHONE, PASSWORD)), R.id.T_terminal_type);
        T_ScanSelectTpeyActivity t = next(T_ScanSelectTpeyActivity.class);
        scanInto(t, R.id.layout_shang, "x?terCode=" + CODE23);
        // Both screens get the same 23-character code; the scan step accepts this, and only the
        // form refuses it.
        scanInto(t, R.id.layout_xia, "x?terCode=" + CODE23);
        click(t, R.id.next_t_bt);
        TerminalRegistrationActivity form = next(TerminalRegistrationActivity.class);
        // Checks run in this order: name blank or containing "-", then emoji (a surrogate pair),
        // then scenario; each case fails at its own check only because earlier fields pass.
        String[][] cases = {{" ", "终端名不能为空且不能包含“-”"}, {"大堂-1", "终端名不能为空且不能包含“-”"},
                {"大堂\uD83D\uDE00", "终端名称中不能含emoji表情"}, {"电梯口", "应用场景不能为空"}};
        for (String[] c : cases) {
            type(form, R.id.edit_terminal_name, c[0]);
            click(form, R.id.next_tv);
            assertEquals(c[1], toast());
        }
        pickScenario(form, 0);
        click(form, R.id.next_tv);
        assertEquals("城市区域不能为空", toast());
        pickLocation(form, 0);
        assertEquals("文三路100号", text(form, R.id.edit_terminal_address));
        type(form, R.id.edit_terminal_address, " ");
        click(form, R.id.next_tv);
        assertEquals("详细地址不能为空", toast());
        type(form, R.id.edit_terminal_address, "文三路1号");
        type(form, R.id.edit_terminal_name, "一楼大堂屏一楼大堂屏一楼大堂屏一楼大堂屏");
        // On this T-type form 20 typed characters keep 17, unlike the single-screen form's 20.
        assertEquals(17, text(form, R.id.edit_terminal_name).length());
        click(form, R.id.next_tv);
        // The same-code check runs only after every field is valid, and the next button stays
        // enabled after it refuses.
        assertEquals("上屏和下屏的注册码一样", toast());
        assertTrue(form.findViewById(R.id.next_tv).isEnabled());
    }

    @Test
    public void postMapSendsTokenThenSortedNonEmptyParameters() throws Exception {
        // postMap is called reflectively on the launch activity, which is assumed to extend
        // BaseNetAccessActivity.
        Activity login = launch();
        List<String> bodies = bodies();
        Map<String, String> params = new HashMap<>();
        params.put("b", "x y&z");
        params.put("a", "1");
        params.put("c", "");
        params.put("d", null);
        params.put("token", "forged");
        ReflectionHelpers.callInstanceMethod(BaseNetAccessActivity.class, login, "postMap",
                ClassParameter.from(String.class, "registerTerminal?"), ClassParameter.from(String.class, "t0k"),
                ClassParameter.from(Map.class, params), ClassParameter.from(int.class, 1));
        waitUntil(() -> bodies.size() == 1);
        // Traced: the token argument replaces the map's token; the empty c and null d are dropped;
        // a and b follow sorted; "x y&z" is form-encoded as "x+y%26z".
        assertEquals("registerTerminal?token=t0k&a=1&b=x+y%26z", bodies.get(0));
    }
}
