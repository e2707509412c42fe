/*
 * Exercises replacing a terminal's beacon or screen code: scan an existing part from home, choose
 * a row, scan or search the new part, then confirm on the terminal info screen. Scans skip the
 * camera and go straight to the scan screen's result handler, then wait for either a started
 * screen or a toast. The shared home field is refreshed after each successful change because
 * success starts a new home screen. Server state carries over between steps in a test, so later
 * scans see earlier changes.
 */
package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavio.adcloudcp.activity.CaptureActivity;
import com.taldavio.adcloudcp.activity.DeviceListActivity;
import com.taldavio.adcloudcp.activity.LoginActivity;
import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.activity.SelectChangerActivity;
import com.taldavio.adcloudcp.activity.TerminalInfoActivity;
import com.taldavio.adcloudcp.model.Terminal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Replace a terminal's beacon or screen, from the home screen's scan button. */
public class ReplaceTest extends AppTestBase {
    /**
     * Beacon codes are MAC, major, minor and a fourth part, separated by "/".
     */
    private static final String BEACON1 = "C8:FD:19:00:00:01/10001/1/x";
    private static final String NEW_BEACON = "C8:FD:19:00:01:01/10010/101/x";
    private static final String TAKEN = "更换失败，该终端或者ibeacon 已被注册";

    /**
     * Reassigned by replace(), because a successful change finishes the screens and starts a new
     * home.
     */
    private Activity home;

    @Before
    public void logIn() throws Exception {
        logInAs(PHONE, PASSWORD);
        home = next(MainActivity2.class);
    }

    private static String qr(String terCode) {
        return "http://ad.example/k/t?terCode=" + terCode + "&v=1";
    }

    /** Hands the text to the scan screen as DecodeHandler does, then waits for the server's answer. */
    private static void scan(CaptureActivity capture, String text) {
        // Clearing toasts first stops an earlier toast from ending the wait below straight away.
        ShadowToast.reset();
        capture.onScanResult(text);
        // The server answers either by opening the next screen or with a toast, so either ends the
        // wait.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null || toast() != null);
    }

    private SelectChangerActivity scanFromHome(String text) {
        click(home, R.id.change_user_image);
        scan(next(CaptureActivity.class), text);
        return next(SelectChangerActivity.class);
    }

    private static ListView rows(SelectChangerActivity select) {
        // Idling lays out the list so getChildAt returns the adapter's rows.
        shadowOf(Looper.getMainLooper()).idle();
        return select.findViewById(R.id.tm_lv);
    }

    private static String rowText(SelectChangerActivity select, int row) {
        return ((TextView) rows(select).getChildAt(row).findViewById(R.id.tm_if_tv)).getText().toString();
    }

    /** Scan a part of a terminal, pick a row, scan the new part: the terminal info screen. */
    private TerminalInfoActivity open(String code, int row, String newCode) {
        ListView rows = rows(scanFromHome(code));
        // Row numbers follow the selection list: row 0 is the scanned part, later rows are
        // terminals using it.
        assertTrue(rows.performItemClick(rows.getChildAt(row), row, row));
        scan(next(CaptureActivity.class), newCode);
        return next(TerminalInfoActivity.class);
    }

    private static String text(TerminalInfoActivity info) {
        return ((TextView) info.findViewById(R.id.terinfo_tv)).getText().toString();
    }

    /** Taps 更换, confirms the dialog and returns the toast that the reply shows. */
    private static String confirm(TerminalInfoActivity info) {
        click(info, R.id.chage_bt);
        // Reset after opening the dialog so only the reply's toast is returned.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> toast() != null);
        return toast();
    }

    /** Confirms a change that the server takes: back home. */
    private void replace(TerminalInfoActivity info) {
        assertEquals("更换成功", confirm(info));
        assertTrue(info.isFinishing());
        home = next(MainActivity2.class);
    }

    @Test
    public void replacesTheBeaconOfAScannedTerminal() {
        click(home, R.id.change_user_image);
        CaptureActivity capture = next(CaptureActivity.class);
        // A beacon unknown to the server shows a toast, starts nothing and keeps the scan screen
        // open.
        scan(capture, "C8:FD:19:00:09:09/1/1/x");
        assertEquals("未注册或未绑定", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(capture.isFinishing());
        scan(capture, BEACON1);
        SelectChangerActivity select = next(SelectChangerActivity.class);
        // A known beacon lists itself and the one terminal it belongs to.
        assertEquals(2, rows(select).getCount());
        assertEquals("设备id:C8:FD:19:00:00:01\nMajoy:10001\nMinor:1", rowText(select, 0));
        assertEquals("终端:大堂屏", rowText(select, 1));
        ListView rows = rows(select);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        scan(next(CaptureActivity.class), NEW_BEACON);
        TerminalInfoActivity info = next(TerminalInfoActivity.class);
        assertEquals("设备id：C8:FD:19:00:01:01\nMajor：10010\nMinor：101\n单屏：大堂屏", text(info));
        replace(info);
        assertTrue(rowText(scanFromHome(NEW_BEACON), 0).startsWith("设备id:C8:FD:19:00:01:01\n"));
        click(home, R.id.change_user_image);
        scan(next(CaptureActivity.class), BEACON1);
        // After the change the old beacon belongs to nothing.
        assertEquals("未注册或未绑定", toast());
    }

    @Test
    public void aNewBeaconMayComeFromTheBluetoothSearch() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // Only one beacon is advertised, so it is row 0 of the search list.
        RegistrationTest.beacon(adapter, "C8:FD:19:00:01:04", 10010, 104, -60);
        ListView rows = rows(scanFromHome(BEACON1));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        click(next(CaptureActivity.class), R.id.tv_light);
        DeviceListActivity search = next(DeviceListActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Choosing from the search opens the terminal info screen directly, without returning
        // through the scan screen.
        RegistrationTest.tap(search, R.id.new_devices, 0);
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        TerminalInfoActivity info = next(TerminalInfoActivity.class);
        assertTrue(text(info).startsWith("设备id：C8:FD:19:00:01:04\nMajor：10010\nMinor：104\n"));
        replace(info);
        Terminal held = scanFromHome("C8:FD:19:00:01:04/10010/104/x").getIntent().getParcelableExtra("terminal");
        // The saved beacon's uuid matches the advertisement's UUID, so the search result carries
        // it to the server.
        assertEquals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", held.beacon.uuid);
    }

    @Test
    public void sendsUpdateBeaconAddBeaconAndUpdateTerminal() {
        // updateBeacon on a T-type terminal
        TerminalInfoActivity info = open("C8:FD:19:00:00:02/10001/2/x", 0, "C8:FD:19:00:01:02/10010/102/x");
        assertTrue(text(info).endsWith("配对上屏：电梯口-上屏\n配对下屏：电梯口-下屏"));
        replace(info);
        // addBeacon, one screen and two screens (the T-type one found by its lower screen)
        assertEquals("终端:收银台", rowText(scanFromHome(qr("ADC1-0003-0003-0003")), 1));
        replace(open(qr("ADC1-0003-0003-0003"), 0, "C8:FD:19:00:01:03/10010/103/x"));
        replace(open(qr("ADC1-0004-0004-0004"), 0, "C8:FD:19:00:01:04/10010/104/x"));
        // updateTerminal, upper then lower screen
        info = open(qr("ADC2-0002-0002-0002-A01"), 1, qr("ADC9-1001-1001-1001"));
        assertTrue(text(info).startsWith("终端名称：电梯口-上屏\n注册码：ADC2-0002-0002-0002-A01\n屏幕类型：T型屏"));
        replace(info);
        info = open(qr("ADC9-1001-1001-1001"), 2, qr("ADC9-2001-2001-2001-X01"));
        assertTrue(text(info).startsWith("终端名称：电梯口-下屏\n注册码：ADC2-0002-0002-0002-B01"));
        replace(info);
        // the server holds every change: the new parts find their terminals
        assertEquals("终端:收银台", rowText(scanFromHome("C8:FD:19:00:01:03/10010/103/x"), 1));
        assertEquals(3, rows(scanFromHome("C8:FD:19:00:01:04/10010/104/x")).getCount());
        SelectChangerActivity select = scanFromHome(qr("ADC9-2001-2001-2001-X01"));
        assertTrue(rowText(select, 0).startsWith("设备id:C8:FD:19:00:01:02\n"));
        assertEquals(" 终端:电梯口-上屏", rowText(select, 1));
    }

    @Test
    public void terminalInfoAnswersEachReplyCode() {
        // All three info screens are opened before any confirm, so each decides against server
        // state at the time of its confirm.
        TerminalInfoActivity first = open(BEACON1, 1, qr("ADC9-1002-1002-1002"));
        TerminalInfoActivity taken = open(qr("ADC1-0003-0003-0003"), 1, qr("ADC9-1002-1002-1002"));
        TerminalInfoActivity gone = open(BEACON1, 1, qr("ADC9-1003-1003-1003"));
        replace(first);
        // The first confirm took code 1002, so the second, reusing it, is refused and its screen
        // stays open.
        assertEquals(TAKEN, confirm(taken));
        assertFalse(taken.isFinishing());
        // A different reply code gives the generic failure toast.
        assertEquals("失败", confirm(gone));
        SelectChangerActivity select = scanFromHome(BEACON1);
        // After sessions expire, the next confirm is answered with the timeout toast, login is
        // started and every open screen is finished.
        server.expireSessions();
        assertEquals("登录超时，请重新登录", confirm(taken));
        next(LoginActivity.class);
        assertTrue(taken.isFinishing() && gone.isFinishing() && select.isFinishing());
    }
}
