/*
 * Scans a QR code for a terminal screen or an iBeacon, checks it with the server, and then returns
 * the result or opens the next screen. The "type" extra becomes scanType, and that one value
 * chooses three things: the prompt text in initViews, the parsing rule in onScanResult, and the
 * follow-up in onSuccess. The camera is opened by initCamera either from onResume or from
 * surfaceCreated, depending on hasSurface, and it is closed again in onPause. DecodeHandler is
 * fetched through getDecodeHandler and delivers decoded text to onScanResult. A rejected code or a
 * negative server reply leads to restartScan, which rebuilds the handler and reopens the camera.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.scan.camera.CameraManager;
import com.taldavio.adcloudcp.scan.decode.DecodeHandler;
import com.taldavio.adcloudcp.scan.decode.InactivityTimer;
import com.taldavio.adcloudcp.model.Beainfo;
import com.taldavio.adcloudcp.model.Terminal;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Opens the camera and scans the QR code of a terminal screen or an iBeacon,
 * then checks the scanned code with the server.
 */
public class CaptureActivity extends BaseViewActivity implements SurfaceHolder.Callback {

    /**
     * Length of the vibration in milliseconds, passed to Vibrator.vibrate by playBeepAndVibrate
     * after each scan result.
     */
    private static final long VIBRATE_DURATION_MS = 200L;

    /**
     * Left and right channel volume for the beep player, as a fraction of the music stream's full
     * volume.
     */
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Created by initCamera only after the camera opens and the crop is computed; quit and set to
     * null by onPause and restartScan, so getDecodeHandler returns null in between.
     */
    private DecodeHandler decodeHandler;
    /**
     * True once surfaceCreated has run and false again after surfaceDestroyed; onResume uses it to
     * choose between opening the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;

    /**
     * Recomputed on every onResume from the ringer mode, so a change to silent mode between
     * resumes stops the beep.
     */
    private boolean playBeep;
    private InactivityTimer inactivityTimer;

    private boolean vibrate;

    private MediaPlayer mediaPlayer;

    /**
     * Filled by onScanResult from the terCode query parameter and sent on by onSuccess as the
     * "CODE" or "newTerCode" extra.
     */
    public String terminalCode;

    /**
     * Request code handed to postJson for every existence or lookup request; onSuccess branches on
     * scanType and not on this value.
     */
    public static final int REQUEST_CODE_SCAN = 1030;

    /**
     * Handled values are 0, 1, 2, 3, 4, 10, 11 and 12; any other value gets no prompt in initViews
     * and sends no request in onScanResult.
     */
    private int scanType = 0;

    /**
     * Used only for the type 3 search button, which starts DeviceListActivity for a result;
     * onActivityResult matches this code.
     */
    private static final int REQUEST_CODE_DEVICE_LIST = 999;

    private TextView scanTipsView;// 扫描提示

    private TextView lightView;

    private TextView scanTitleView;

    /**
     * The four crop fields hold the scan box in camera-resolution pixels, set by initCamera; they
     * stay 0 until the camera has opened successfully.
     */
    private int cropLeft = 0;

    private int cropTop = 0;

    private int cropWidth = 0;

    public int getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public int getCropTop() {
        return cropTop;
    }

    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    /**
     * Declared after its accessors but follows the same rule as the other crop fields.
     */
    private int cropHeight = 0;

    private RelativeLayout container = null;

    private RelativeLayout cropLayout = null;

    boolean enabled = true;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_camera;
    }

    @Override
    public void initViews() {
        setTitleText("获取终端二维码");
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        // A missing "type" extra falls back to 0, the single-screen flow.
        scanType = getIntent().getIntExtra("type", 0);
        container = (RelativeLayout) findViewById(R.id.capture_containter);

        cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);

        scanTipsView = (TextView) findViewById(R.id.scan_tips_tv);
        lightView = (TextView) findViewById(R.id.tv_light);
        scanTitleView = (TextView) findViewById(R.id.title_tv);
        // Each prompt colours a slice of its text with a span; here the range [3,5) covers the two
        // characters that follow the three-character lead-in.
        if (scanType == 0) {
            String str = "请扫描单屏终端的二维码";
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#5ebfab"));
            spannableString.setSpan(foregroundColorSpan, 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            scanTitleView.setText(spannableString);
        } else if (scanType == 1) {
            String str = "请扫描上屏终端的二维码";
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#5ebfab"));
            spannableString.setSpan(foregroundColorSpan, 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            scanTitleView.setText(spannableString);
        }

        if (scanType == 2) {
            String str = "请扫描下屏终端的二维码";
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#5ebfab"));
            spannableString.setSpan(foregroundColorSpan, 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            scanTitleView.setText(spannableString);
        }

        if (scanType == 3) {
            String str = "请扫描iBeacon的二维码";
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#5ebfab"));
            // Range [3,10) covers the seven letters of "iBeacon", the part that follows the
            // three-character lead-in.
            spannableString.setSpan(foregroundColorSpan, 3, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            scanTitleView.setText(spannableString);
            // For type 3 the light view becomes a search button; a beacon picked in
            // DeviceListActivity comes back through onActivityResult and ends this screen.
            lightView.setText("没有二维码？点击我搜索");
            lightView.setClickable(true);
            lightView.setBackgroundResource(R.drawable.layout_bg);
            lightView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CaptureActivity.this, DeviceListActivity.class);
                    intent.putExtra("type", scanType);
                    startActivityForResult(intent, REQUEST_CODE_DEVICE_LIST);
                }
            });
        }

        if (scanType == 4) {
            String str = "请扫描终端任意设备的二维码\n(上屏，下屏或iBeacon) ";
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#5ebfab"));
            // Range [3,9) colours six characters starting at index 3, which stops before the line
            // break and the bracketed hint.
            spannableString.setSpan(foregroundColorSpan, 3, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            scanTitleView.setText(spannableString);
        }

        if (scanType == 10) {
            String str = "请扫描新iBeacon的二维码";
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#5ebfab"));
            spannableString.setSpan(foregroundColorSpan, 3, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            scanTitleView.setText(spannableString);

            lightView.setText("没有二维码？点击我搜索");
            lightView.setClickable(true);
            lightView.setBackgroundResource(R.drawable.layout_bg);
            // For type 10 the device list is started without a result, passing along the caller's
            // "oldTer" extra, so nothing returns to onActivityResult from this path.
            lightView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CaptureActivity.this, DeviceListActivity.class);
                    intent.putExtra("type", scanType);
                    intent.putExtra("oldTer", (Parcelable) getIntent().getParcelableExtra("oldTer"));
                    startActivity(intent);
                }
            });
        }

        if (scanType == 11) {
            String str = "请扫描新上屏的二维码";
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#5ebfab"));
            // Range [3,6) colours three characters here because of the extra character before the
            // screen word; the type 12 prompt uses the same range.
            spannableString.setSpan(foregroundColorSpan, 3, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            scanTitleView.setText(spannableString);
        }

        if (scanType == 12) {
            String str = "请扫描新下屏的二维码";
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#5ebfab"));
            spannableString.setSpan(foregroundColorSpan, 3, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            scanTitleView.setText(spannableString);
        }

        // Reset so that onResume waits for surfaceCreated before opening the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        ImageView scanline = (ImageView) findViewById(R.id.capture_scan_line);
        // Scales the scan line's height from 0 to full with the default top-left pivot, so the
        // line grows downward, restarts every 1200 ms, and repeats without end.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1200);
        scanline.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived a pause it is ready, so the camera opens now; otherwise the
        // callback registered here calls initCamera once the surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal turns the beep off, but vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Creates the player only if none exists yet and beeping is allowed at this moment.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is dropped and the camera closed, so the next initCamera opens both afresh.
        if (decodeHandler != null) {
            decodeHandler.quit();
            decodeHandler = null;
        }
        CameraManager.getInstance().stopPreview();
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases the beep player so its native resources do not outlive the activity.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Receives the decoded text, resets the inactivity timer and gives beep and vibration
     * feedback. It then parses the text according to scanType and posts a check to the server;
     * malformed text shows a toast and restarts scanning.
     */
    public void onScanResult(String result) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        // An empty result only shows a toast; scanning is not restarted on this branch.
        if (result.equals("")) {
            Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {

            if ((scanType == 0) || (scanType == 1) || (scanType == 2) || (scanType == 11)
                    || (scanType == 12)) {
                Intent resultIntent = new Intent();

                // For "…?terCode=ABC&v=1", splitting on "terCode=" gives "ABC&v=1", and splitting
                // that on "&" gives "ABC". When no "&" follows, the whole remainder is taken as
                // the code.
                String[] strs = result.split("terCode=");
                if ((strs != null) && (strs.length > 1)) {
                    String strs2[] = strs[1].split("&");
                    if ((strs2 != null) && (strs2.length > 0)) {
                        terminalCode = strs2[0];
                    } else {
                        AdCloudApplication.showToast("错误二维码~_~\n" + result);
                        restartScan();
                        return;
                    }
                } else {
                    AdCloudApplication.showToast("错误二维码~_~\n" + result);
                    restartScan();
                    return;
                }


                // Only codes of exactly 19 or 23 characters are sent to the server; any other
                // length is rejected as a bad code.
                if (terminalCode.length() == 19 || terminalCode.length() == 23) {
                    Log.i("CaptureActivity", terminalCode);
                    // The token is built by passing a fixed prefix, the parameter name and its
                    // value to TokenUtil.createToken, and the same parameter is repeated in the
                    // query.
                    String md5 = TokenUtil.createToken("APP_SALT_PLACEHOLDERterCode" + terminalCode);
                    String uri = "isExist?" + "&token=" + md5 + "&terCode=" + terminalCode;
                    // The server reply is handled in onSuccess, which treats result code
                    // "1" as acceptance.
                    postJson(uri, null, REQUEST_CODE_SCAN);
                } else {
                    AdCloudApplication.showToast("错误二维码~_~\n" + result);
                    restartScan();
                    return;
                }
            }

            if ((scanType == 3) || (scanType == 10)) {
                Log.i("CaptureActivity", "type" + scanType);
                String strs[] = result.split("/");
                // Beacon codes must split into exactly four slash-separated fields: external id,
                // major and minor come from the first three, the fourth is not read, and the uuid
                // is always set to the fixed value.
                if (strs.length == 4) {
                    beainfo = new Beainfo();
                    beainfo.externalId = strs[0];
                    beainfo.major = strs[1];
                    beainfo.minor = strs[2];
                    beainfo.uuid = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
                } else {
                    AdCloudApplication.showToast("错误二维码~_~\n" + result);
                    restartScan();
                    return;
                }

                // The existence check sends only the external id; onSuccess later returns the
                // Beainfo built above.
                String md5 = TokenUtil.createToken("APP_SALT_PLACEHOLDERextenalId" + strs[0]);
                String uri = "isExist?" + "&token=" + md5 + "&extenalId=" + strs[0];
                postJson(uri, null, REQUEST_CODE_SCAN);
            }

            // Type 4 first tries the four-field beacon format and otherwise falls back to terCode
            // parsing; each format goes to its own lookup endpoint, and onSuccess parses a
            // Terminal from the reply rather than a result code.
            if (scanType == 4) {
                String strs[] = result.split("/");
                if (strs.length == 4) {
                    Log.i("CaptureActivity", "getterminal message");
                    String md5 = TokenUtil.createToken("APP_SALT_PLACEHOLDERextenalId" + strs[0]);
                    String uri = "terminalInfoByBeacon?" + "&token=" + md5 + "&extenalId=" + strs[0];
                    postJson(uri, null, REQUEST_CODE_SCAN);
                } else {
                    String[] strs2 = result.split("terCode=");
                    if ((strs != null) && (strs2.length > 1)) {
                        String strs3[] = strs2[1].split("&");
                        if ((strs3 != null) && (strs3.length > 0)) {
                            Log.i("CaptureActivity", "code" + strs3[0]);
                            String md5 = TokenUtil.createToken("APP_SALT_PLACEHOLDERterCode" + strs3[0]);
                            String uri = "terminalInfoByTerCode?" + "&token=" + md5 + "&terCode="
                                    + strs3[0];
                            postJson(uri, null, REQUEST_CODE_SCAN);
                        } else {
                            AdCloudApplication.showToast("错误二维码~_~\n" + result);
                            restartScan();
                            return;
                        }
                    } else {
                        AdCloudApplication.showToast("错误二维码~_~\n" + result);
                        restartScan();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Opens the camera, then maps the crop layout's box from view coordinates into
     * camera-resolution coordinates; the resolution's y is used as the width and its x as the
     * height.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
            Point point = CameraManager.getInstance().getCameraResolution();
            int width = point.y;
            int height = point.x;
            // Multiplying before dividing keeps integer precision; for example, with a resolution
            // of 1920×1080, width is 1080, and a container 720 wide with crop left 120 gives x =
            // 120*1080/720 = 180.
            int x = cropLayout.getLeft() * width / container.getWidth();
            int y = cropLayout.getTop() * height / container.getHeight();
            int cropWidth = cropLayout.getWidth() * width / container.getWidth();
            int cropHeight = cropLayout.getHeight() * height / container.getHeight();
            setCropLeft(x);
            setCropTop(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
        } catch (IOException | RuntimeException ioe) {
            return;
        }
        // An existing handler is kept, so repeated calls do not stack handlers.
        if (decodeHandler == null) {
            decodeHandler = new DecodeHandler(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the type 3 search button starts DeviceListActivity for a result; a returned beacon
        // is passed back as "ibeacon", the same extra a successful type 3 scan returns.
        if ((requestCode == REQUEST_CODE_DEVICE_LIST) && (resultCode == RESULT_OK) && (data != null)) {
            Intent resultIntent = new Intent();
            Beainfo beainfo = data.getParcelableExtra("beainfo");
            if (beainfo != null) {
                resultIntent.putExtra("ibeacon", beainfo);
                setResult(RESULT_OK,resultIntent);
                finish();
                return;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a second surface callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for surfaceCreated instead of using a dead
        // surface.
        hasSurface = false;
    }

    /**
     * May return null between a pause or restart and the next successful initCamera.
     */
    public Handler getDecodeHandler() {
        return decodeHandler;
    }

    private void initBeepSound() {
        // The player is built once per activity; if the ringer was not normal on earlier resumes,
        // it is first built on a later resume that has normal mode.
        if (playBeep && mediaPlayer == null) {
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                // The descriptor is closed once the player has the data source, so it is not held
                // open while the player is in use.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * 回退继续扫码
     */
    void restartScan() {
        if (decodeHandler != null) {
            decodeHandler.quit();
            decodeHandler = null;
        }
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        initCamera(surfaceHolder);
        inactivityTimer.onActivity();
    }

    public Beainfo beainfo;

    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);
        Log.i("CaptureActivity", "request" + requestCode + "result:" + result);
        if ((scanType == 0) || (scanType == 1) || (scanType == 2)) {
            // The parser returns the reply's result code, and only "1" counts as acceptance; types
            // 3, 10, 11 and 12 follow the same rule.
            String resultCode = ResponseParser.parseResultCodeWithToast(result, this);
            if (resultCode.equals("1")) {
                Intent data = new Intent();
                data.putExtra("CODE", terminalCode);
                setResult(RESULT_OK, data);
                finish();
            } else {
                restartScan();
            }
        }

        if (scanType == 3) {
            String resultCode = ResponseParser.parseResultCodeWithToast(result, this);
            if (resultCode.equals("1")) {

                Intent data = new Intent();
                data.putExtra("ibeacon", beainfo);
                setResult(RESULT_OK, data);
                finish();
            } else {
                restartScan();
            }
        }

        if (scanType == 4) {
            // A null Terminal means the lookup found nothing usable, so scanning restarts instead
            // of opening the next screen.
            Terminal ter = ResponseParser.parseTerminal(result);
            if (ter != null) {
                Log.i("CaptureActivity", "hahaha2");
                Intent intent = new Intent(this, SelectChangerActivity.class);
                intent.putExtra("terminal", ter);
                Log.i("CaptureActivity", "hahaha3");
                startActivity(intent);
            } else {
                restartScan();
            }
        }

        // Passes on the scanned beacon, the caller's "oldTer" extra and the type to
        // TerminalInfoActivity.
        if (scanType == 10) {
            String resultCode = ResponseParser.parseResultCodeWithToast(result, this);
            if (resultCode.equals("1")) {
                Intent intent = new Intent(this, TerminalInfoActivity.class);
                intent.putExtra("beainfo", beainfo);
                intent.putExtra("oldTer", (Parcelable) getIntent().getParcelableExtra("oldTer"));
                intent.putExtra("type", scanType);
                startActivity(intent);
            } else {
                restartScan();
            }
        }
        
        if ((scanType == 11) || (scanType == 12)) {
            String resultCode = ResponseParser.parseResultCodeWithToast(result, this);
            if (resultCode.equals("1")) {
                Intent intent = new Intent(this, TerminalInfoActivity.class);
                // For types 11 and 12, the accepted code is sent as "newTerCode" instead of
                // "CODE".
                intent.putExtra("newTerCode", terminalCode);
                intent.putExtra("oldTer", (Parcelable) getIntent().getParcelableExtra("oldTer"));
                intent.putExtra("type", scanType);
                startActivity(intent);
            } else {
                restartScan();
            }
        }
    }

    /**
     * Plays the beep sound and vibrates after a scan.
     */
    private void playBeepAndVibrate() {
        // Calling start again replays the beep, because the completion listener has rewound it to
        // the beginning.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // vibrate is set to true on every onResume and is not cleared anywhere in this class.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

}
