/*
 * Runs the scan loop across two threads. The constructor starts a decode thread and asks the
 * camera for one preview frame addressed to it. That thread decodes the frame with zxing, limited
 * to the activity's crop rectangle, and posts success or failure back to this main-thread handler.
 * On failure the handler requests another frame, so decoding goes one frame at a time; on success
 * it stops the loop and passes the result and a JPEG thumbnail to CaptureActivity.
 * quitSynchronously ends the loop and the decode thread.
 */
package com.elviro.annetconsultation.qrcode.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码循环：相机预览帧在解码线程上用 zxing 解码（只看裁剪框内），成功后交给 CaptureActivity，
 * 失败则再取下一帧。decodeMode 按位：0x100 一维条码，0x200 二维码。
 */
public final class CaptureHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Used only by decode on the decode thread; the hints set in the constructor stay in effect
     * across reset.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set false by the first success or by quitSynchronously; after that, results and failures are
     * ignored and no new frame is requested.
     */
    private boolean running = true;

    public CaptureHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        // Bound to the main looper so handleDecode runs on the UI thread while decoding stays on
        // decodeThread.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        List<BarcodeFormat> formats = new ArrayList<>();
        // For example decodeMode 0x300 enables both groups, and 0x100 only the five
        // one-dimensional formats.
        if ((decodeMode & 0x100) != 0) {
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
        }
        if ((decodeMode & 0x200) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Each DECODE message carries one frame from requestPreviewFrame, with width and height in
        // arg1 and arg2.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        };
        // Starts the loop with the first frame.
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            running = false;
            activity.handleDecode((Result) message.obj, message.getData());
        } else if (message.what == DECODE_FAILED) {
            // Each failure requests exactly one more frame, so at most one frame is being decoded
            // at a time.
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    private void decode(byte[] data, int width, int height) {
        // Read for every frame; null means the whole frame is decoded.
        Rect crop = activity.getCropRect();
        if (crop == null) {
            crop = new Rect(0, 0, width, height);
        }
        Result result = null;
        PlanarYUVLuminanceSource source = null;
        // Example: a 1920x1080 frame with crop left 100, top 200, right 700, bottom 900 is read
        // from column 200, row 100, 700 wide and 600 tall; the min calls keep the size inside the
        // frame.
        try {
            // The frame is landscape while the crop rect is portrait: the crop is mapped back by
            // swapping x and y.
            source = new PlanarYUVLuminanceSource(data, width, height,
                    crop.top, crop.left, Math.min(crop.height(), width - crop.top),
                    Math.min(crop.width(), height - crop.left), false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Resets the shared reader whether or not this frame decoded, so the next frame starts
            // fresh.
            reader.reset();
        }
        // result is null on failure, so DECODE_FAILED carries no object.
        Message message = obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result);
        if (result != null) {
            // 扫到的码的图（缩略图）随结果交给结果页，键 barcode_bitmap
            Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), 0, source.getThumbnailWidth(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The thumbnail comes from the cropped source, so it shows only the crop area; it
            // travels in the message Bundle to handleDecode.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, out);
            message.getData().putByteArray("barcode_bitmap", out.toByteArray());
        }
        message.sendToTarget();
    }

    public void quitSynchronously() {
        // Set first so any result queued or arriving while the thread stops is dropped by
        // handleMessage.
        running = false;
        decodeThread.quit();
        try {
            // Waits at most 500 ms for a decode in progress, then carries on regardless.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drops any success or failure message still queued on the main looper.
        removeCallbacksAndMessages(null);
    }
}
