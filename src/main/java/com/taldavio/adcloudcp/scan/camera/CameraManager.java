/*
 * A process-wide camera holder for QR scanning. init creates the single instance, and getInstance
 * returns it (null before init). The expected sequence is: openDriver starts the preview, then
 * requestPreviewFrame asks for one frame at a time, then stopPreview and closeDriver shut it down.
 * Each request delivers at most one frame, to the Handler that asked, through a one-shot preview
 * callback.
 */
package com.taldavio.adcloudcp.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的相机：打开相机、显示预览，并把预览帧（NV21）交给请求它的 Handler。
 * 预览按竖屏显示（旋转 90 度），预览分辨率为相机参数里的横屏尺寸。
 */
public class CameraManager {

    /**
     * Because this single instance is static, the camera state is shared by every screen that
     * calls getInstance.
     */
    private static CameraManager cameraManager;

    private Camera camera;

    /** 相机预览分辨率（横屏，x 为宽） **/
    private Point cameraResolution;

    private boolean previewing;

    /** 下一帧预览交给的 Handler 和消息 **/
    private Handler previewHandler;

    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The handler is copied to a local first, so a concurrent stopPreview or cancel that
            // sets the field to null cannot cause a null dereference halfway through.
            Handler handler = previewHandler;
            if (handler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                // Clearing the handler enforces one frame per request. A DecodeHandler must call
                // requestPreviewFrame again to get the next frame.
                previewHandler = null;
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    private CameraManager() {
    }

    /**
     * 打开相机（已打开则沿用），在 holder 上显示预览并开始预览。
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Camera.open returns null when there is no back-facing camera. That case is reported as
        // an IOException so callers handle it the same way as a preview failure.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // The rotation is applied only on first open. It turns the display to portrait but not
            // the frame data, which is why DecodeHandler rotates the frames itself.
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewDisplay(holder);
        Camera.Size size = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
        // The previewing flag makes a repeated openDriver, for example after the surface is
        // recreated, rebind the display without restarting a preview that is already running.
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * 请求一帧预览：下一帧到来时向 handler 发送 message，arg1/arg2 为预览宽高，obj 为帧数据。
     * handler 为 null 时取消请求。
     */
    public void requestPreviewFrame(Handler handler, int message) {
        previewHandler = handler;
        previewMessage = message;
        // The handler is always stored, but the callback is registered only while a preview is
        // running. A request made before openDriver therefore waits until the next request that
        // finds the preview running.
        if (camera != null && previewing && handler != null) {
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** 释放相机，下次 openDriver 重新打开 */
    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void stopPreview() {
        // The pending request is cleared first, so a frame already in flight is dropped instead of
        // being delivered after the stop.
        previewHandler = null;
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }
}
