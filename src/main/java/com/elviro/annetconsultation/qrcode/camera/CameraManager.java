/*
 * Opens the default camera into a portrait preview on the given surface, records the preview size,
 * and hands out single preview frames to a Handler on request. openDriver must succeed before
 * requestPreviewFrame does anything, and closeDriver stops and releases the camera.
 */
package com.elviro.annetconsultation.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的相机：打开后竖屏预览，按需取一帧预览数据
 */
public class CameraManager {
    private Camera camera;
    private Point cameraResolution;

    /**
     * The context is not kept and construction does no work; the camera opens only in openDriver.
     */
    public CameraManager(Context context) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("Camera.open() failed");
        }
        try {
            theCamera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview; frame data keeps the sensor orientation, so
            // getCameraResolution reports the unrotated width and height.
            theCamera.setDisplayOrientation(90);
            Camera.Size size = theCamera.getParameters().getPreviewSize();
            cameraResolution = new Point(size.width, size.height);
            theCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Frees the half-set-up camera before rethrowing; camera stays null, so isOpen stays
            // false.
            theCamera.release();
            throw e;
        }
        camera = theCamera;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * 取下一帧预览，以 message.what = what、obj = 数据、arg1/arg2 = 宽/高 发给 handler
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null) {
            // One-shot callback, so each request delivers at most one frame and the consumer must
            // ask again for the next.
            camera.setOneShotPreviewCallback((data, c) -> handler.obtainMessage(what,
                    cameraResolution.x, cameraResolution.y, data).sendToTarget());
        }
    }
}
