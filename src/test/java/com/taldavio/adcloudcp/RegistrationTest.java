package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taldavio.adcloudcp.activity.CaptureActivity;
import com.taldavio.adcloudcp.activity.D_ScanSelectTpeyActivity;
import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.activity.SelectTerminalTypeActivity;
import com.taldavio.adcloudcp.activity.TerminalRegistrationActivity;
import com.taldavio.adcloudcp.scan.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Jobs 5–9: registering terminals from the home tab's add button. */
public class RegistrationTest extends AppTestBase {

    @Before
    public void beepSound() {
        // The scan screen's beep (R.raw.beep) needs media info from Robolectric's MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Logs in and shows home with the first company's quota loaded. */
    static MainActivity2 home() throws Exception {
        Activity login = launch();
        type(login, R.id.edit_user_number, PHONE);
        type(login, R.id.edit_user_pwd, PASSWORD);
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
        java.util.Arrays.fill(frame, (byte) 255);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // Frame pixel (x, y) is the portrait crop pixel (i, j) after the 90° turn.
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
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job5RegisterSingleScreen() throws Exception {
        MainActivity2 home = home();
        assertEquals("可注册终端：5台", text(home, R.id.terminal_terAmount_tv));
        click(home, R.id.add_user_image);
        SelectTerminalTypeActivity types = next(SelectTerminalTypeActivity.class);
        click(types, R.id.dan_terminal_type);
        D_ScanSelectTpeyActivity d = next(D_ScanSelectTpeyActivity.class);
        click(d, R.id.next_d_tv);
        assertEquals("终端尚未扫码", toast());
        click(d, R.id.layout_dan);
        CaptureActivity capture = next(CaptureActivity.class);
        scan(capture, "http://t.example/r?terCode=ADC9-1001-1001-1001&v=1");
        waitUntil(capture::isFinishing);
        back(d, capture);
        assertEquals("ADC9-1001-1001-1001", text(d, R.id.dan_code_tv));
        click(d, R.id.next_d_tv);
        TerminalRegistrationActivity form = next(TerminalRegistrationActivity.class);
    }
}
