/*
 * Runs a scan loop: request a frame, decode it, and on failure request the next one until a QR
 * code is found or quit is called. Frames arrive from CameraManager as landscape NV21 data. Their
 * luminance plane is rotated to portrait, cropped to the activity's scan box and passed to ZXing.
 * A successful decode calls onScanResult and does not request another frame.
 */
package com.taldavio.adcloudcp.scan.decode;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.taldavio.adcloudcp.activity.CaptureActivity;
import com.taldavio.adcloudcp.scan.camera.CameraManager;

/**
 * 逐帧解码二维码：向 CameraManager 请求一帧预览，在 CaptureActivity 的裁剪区域内解码，
 * 成功则把文字交给 onScanResult，失败则请求下一帧。quit() 后不再解码。
 */
public class DecodeHandler extends Handler {

    private static final int MSG_DECODE = 1;

    private final CaptureActivity activity;

    private final QRCodeReader reader = new QRCodeReader();

    private boolean running = true;

    public DecodeHandler(CaptureActivity activity) {
        this.activity = activity;
        // The first frame is requested from the constructor, so the loop starts as soon as the
        // handler exists. The camera must already be previewing, or this request has no effect.
        CameraManager.getInstance().requestPreviewFrame(this, MSG_DECODE);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once quit has set running to false, any frame still queued is ignored, so onScanResult
        // cannot fire after quitting.
        if (!running || msg.what != MSG_DECODE) {
            return;
        }
        String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
        if (text != null) {
            activity.onScanResult(text);
        } else {
            // A failed decode requests exactly one more frame, so at most one frame is in flight
            // at a time.
            CameraManager.getInstance().requestPreviewFrame(this, MSG_DECODE);
        }
    }

    /**
     * 预览帧是横屏的（width x height），界面是竖屏的，裁剪区域按竖屏坐标给出，
     * 所以先把亮度平面顺时针旋转 90 度，再在裁剪区域内解码。
     */
    private String decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the Y plane of NV21, are used; the chroma bytes that
        // follow are ignored. For a 640x480 frame the rotated image is 480 wide and 640 tall.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height-1-y. For example, in a 640x480 frame
                // the pixel (0, 0) lands at index 479, the top-right corner of the portrait image.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // The width and height are passed swapped to match the rotated image. The crop rectangle
        // from the activity must fit inside height x width, or ZXing throws
        // IllegalArgumentException, which is not caught here.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                activity.getCropLeft(), activity.getCropTop(),
                activity.getCropWidth(), activity.getCropHeight(), false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decode(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reader is reset after every attempt, successful or not, so state from one frame
            // does not carry over to the next.
            reader.reset();
        }
    }

    public void quit() {
        running = false;
        // The pending frame request is cancelled and queued frames are removed, so the camera
        // stops sending frames to this handler.
        CameraManager.getInstance().requestPreviewFrame(null, MSG_DECODE);
        removeMessages(MSG_DECODE);
    }
}
