/*
 * Camera scanning screen whose lifecycle drives a CameraManager and a CaptureHandler. onResume
 * builds a new CameraManager and opens the camera either at once or from surfaceCreated;
 * initCamera then creates the handler and maps the on-screen crop frame into camera coordinates,
 * and onPause releases them again. Decoded text arrives in handleDecode, which routes by marker
 * substrings: to an authorization screen, back to the caller as a result, or to a fallback screen
 * for unrecognised codes. The hasSurface flag links the surface callbacks with onResume and
 * onPause.
 */
package com.elviro.annetconsultation.activity;

import android.Manifest.permission;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.common.LifecycleListener;
import com.elviro.annetconsultation.common.PermissionUtil;
import com.elviro.annetconsultation.qrcode.camera.CameraManager;
import com.elviro.annetconsultation.qrcode.utils.BeepManager;
import com.elviro.annetconsultation.qrcode.utils.CaptureHandler;
import com.elviro.annetconsultation.qrcode.utils.InactivityTimer;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.zxing.Result;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * This activity opens the camera, scans a QR code and acts on its content.
 */
public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CameraManager cameraManager;
    private CaptureHandler captureHandler;
    private RelativeLayout captureCropView;
    private ImageView scanLineView;
    private ImageView backView;
    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether onResume opens the camera
     * directly or waits for the callback.
     */
    private boolean hasSurface = false;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;//扫描成功之后的振动与声音提示

    //扫描
    private SurfaceView surfaceView = null;
    /**
     * Crop frame in camera preview coordinates, set by calculateCropRect and null until the camera
     * first opens successfully.
     */
    private Rect cropRect = null;
    private RelativeLayout container;

    /**
     * The handler is replaced on each resume and is null after onPause clears it.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // 保持Activity处于唤醒状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        container = (RelativeLayout) findViewById(R.id.capture_container);
        captureCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLineView = (ImageView) findViewById(R.id.capture_scan_line);
        backView = (ImageView) findViewById(R.id.iv_scan_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CaptureActivity.this.finish();
            }
        });

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // The scan line slides from the top of its parent to 90% of the parent's height in 4500
        // ms, restarting from the top without end, since a repeat count of -1 is
        // Animation.INFINITE.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        //设置动画时间
        animation.setDuration(4500);
        //循环次数
        animation.setRepeatCount(-1);
        //反转方向 REVERSE 或者是正向循环RESTART
        animation.setRepeatMode(Animation.RESTART);
        scanLineView.startAnimation(animation);
    }

    @Override protected void onResume() {
        super.onResume();
        // A new CameraManager is built on every resume because onPause closed the previous driver.
        cameraManager = new CameraManager(getApplication());

        // Cleared so that initCamera builds a new handler bound to the new camera manager.
        captureHandler = null;

        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceView.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceView.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();

    }

    @Override protected void onPause() {
        // The handler is quit and nulled before the driver closes, and onResume builds a fresh
        // one.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();

        // Without a surface the callback added in onResume is still waiting, so it is removed;
        // while a surface lives the callback stays so surfaceDestroyed can clear hasSurface.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged. initCamera then throws IllegalStateException.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag stops a repeated surfaceCreated from opening the camera again for the same
        // surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     *
     * @param rawResult The contents of the barcode.
     * @param bundle    The extras
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        // The crop size and raw text go into the bundle, which only the fallback branch forwards
        // to QRcodeResultActivity.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate(); //扫描成功之后的振动与声音提示
        bundle.putInt("width", cropRect.width());
        bundle.putInt("height", cropRect.height());
        bundle.putString("result", rawResult.getText());
        Logger.logInfo("扫码结果" + rawResult.getText());
        // Checks run in this order, so text containing both ANNETKEY and annetNote goes to
        // authorization. After the 8-character marker, the next four characters become the
        // effective days and the rest the key: for xxANNETKEY0030abc, effectiveDays is 0030 and
        // annetKey is abc.
        if (isAuthorizeCode(rawResult.getText())) {
            String resultText = rawResult.getText().trim();
            String annetKey = resultText.substring(resultText.indexOf("ANNETKEY") + 12);
            String effectiveDays = resultText.substring(resultText.indexOf("ANNETKEY") + 8, resultText.indexOf("ANNETKEY") + 12);
            //收到授权码跳转到授权页面
            ToastUtil.show(CommonUtil.getStringRes(R.string.request_authorize));
            Logger.logInfo("授权码：" + annetKey);
            Logger.logInfo("有效时间：" + effectiveDays);
            Intent intent = new Intent();
            intent.setClass(this, PcAnnetAuthorizeActivity.class);
            intent.putExtra("EffectiveDays", effectiveDays);
            intent.putExtra("annetKey", annetKey);
            intent.putExtra("isFromScan", true);
            startActivity(intent);
            finish();
        } else if (isNoteCode(rawResult.getText())) {
            //收到智能笔记二维码，返回扫描结果
            ToastUtil.show(CommonUtil.getStringRes(R.string.login_smart_note_str));
            Intent intent = new Intent();
            intent.putExtra("result", rawResult.getText());
            setResult(1, intent);
            finish();
        } else if (isSmartInput(rawResult.getText())) {
            SmartInputInfoBean smartInputInfoBean = JsonBeanParser.parseBean(rawResult.getText(), SmartInputInfoBean.class);
            Intent intent = new Intent();
            intent.putExtra("smartInputInfoBean", smartInputInfoBean);
            // Uses result code 1 like the note branch, but the extra holds the JSON-parsed
            // SmartInputInfoBean instead of raw text.
            setResult(1, intent);
            finish();
        } else {  //非法二维码
            ToastUtil.show(CommonUtil.getStringRes(R.string.illegal_qr));
            startActivity(new Intent(this, QRcodeResultActivity.class).putExtras(bundle));
            finish();
        }
    }

    /**
     * All three detectors are case-sensitive substring tests that give false for text
     * CommonUtil.isEmpty accepts.
     */
    private boolean isSmartInput(String text) {
        boolean isSmartInput = false;
        if (!CommonUtil.isEmpty(text)) {
            if (text.indexOf("AnnetSmartInput") != -1) {
                isSmartInput = true;
            }
        }
        return isSmartInput;
    }

    /**
     * 判断二维码是否是授权码
     */
    private Boolean isAuthorizeCode(String text) {
        return !CommonUtil.isEmpty(text) && text.indexOf("ANNETKEY") != -1;
    }

    /**
     * 判断二维码是否是智能笔记码
     */
    private Boolean isNoteCode(String text) {
        return !CommonUtil.isEmpty(text) && text.indexOf("annetNote") != -1;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // An already open camera means a late surface callback; returning avoids opening the
        // driver twice.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        // Any IOException or RuntimeException here, including an ArithmeticException from
        // calculateCropRect when the container has zero width or height, leads to the permission
        // request.
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, cameraManager, 768);
            }
            calculateCropRect();
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            requestCameraPermission();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            requestCameraPermission();
        }
    }

    /**
     * Asks for CAMERA and RECORD_AUDIO with request code 1; both listener callbacks show the same
     * camera failure dialog.
     */
    private void requestCameraPermission() {
        // 申请相关权限(操作相机)
        PermissionUtil.requestPermissions(this, 1,
                new String[] { permission.CAMERA, permission.RECORD_AUDIO }, new LifecycleListener() {
                    @Override public void onStart() {
                        PermissionUtil.showPermissionDialog(CaptureActivity.this, CommonUtil.getStringRes(R.string.camera_fail_tip));

                    }

                    @Override public void onStop() {
                        PermissionUtil.showPermissionDialog(CaptureActivity.this, CommonUtil.getStringRes(R.string.camera_fail_tip));
                    }
                });
    }

    public Rect getCropRect() {
        return cropRect;
    }

    /**
     * The camera resolution's x and y are taken swapped, so cameraWidth pairs with the portrait
     * container's width. Each edge scales by camera size over container size with integer
     * division: resolution 1280x720, a 1080x1920 container and a 540-pixel frame at left 270, top
     * 600 give the rect 180,400 to 540,760.
     */
    private void calculateCropRect() {
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;
        int location[] = new int[2];
        captureCropView.getLocationInWindow(location);
        int leftX = location[0];
        // Window coordinates include the status bar, so its height is subtracted to measure the
        // top offset from below it.
        int topY = location[1] - getStatusBarHeight();
        int cropWidth = captureCropView.getWidth();
        int cropHeight = captureCropView.getHeight();
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        int x = leftX * cameraWidth / containerWidth;
        int y = topY * cameraHeight / containerHeight;
        int width = cropWidth * cameraWidth / containerWidth;
        int height = cropHeight * cameraHeight / containerHeight;
        cropRect = new Rect(x, y, width + x, height + y);
    }

    /**
     * Reads the hidden status_bar_height resource id by reflection and converts it to pixels; any
     * failure is printed and 0 is returned, leaving topY unadjusted.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
