/*
 * Shows a live camera preview on a SurfaceView using the old Camera API, tying the camera's life
 * to the surface's. The surface callbacks open the camera and bind it to the holder, start the
 * preview when the surface changes, and stop and release it when the surface goes away.
 * takePicture uses whatever camera is open at that moment.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * 自定义view
 */
public class CameraSurfaceView extends SurfaceView implements Camera.AutoFocusCallback,SurfaceHolder.Callback{

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Context context;

    /**
     * Display size in pixels, read once at construction.
     */
    private int screenWidth;   
    private int screenHeight;   

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // 初始化手机屏幕宽高
        this.initScreenSize(context);

        // 初始化SurfaceHolder
        this.initHolder();
    }


    // 获取屏幕的宽和高
    private void initScreenSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    // 初始化SurfaceHolder
    private void initHolder(){
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // PUSH_BUFFERS was needed for camera preview surfaces on early platform versions and is
        // ignored on later ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("CameraSurfaceView", "surfaceCreated");
        // The null check keeps a repeated surfaceCreated from opening the camera again while it is
        // still held.
        if (camera == null){
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            try {
                // An IOException here is only printed, so the camera stays open without a display
                // attached.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("CameraSurfaceView", "surfaceChanged");
        // Runs after every surfaceChanged, which always follows surfaceCreated, so the camera is
        // set here unless no back-facing camera was found.
        if (camera != null) {
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("CameraSurfaceView", "surfaceDestroyed");
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field lets the next surfaceCreated open the camera afresh.
            camera = null;
        }
    }

    /**
     * 拍照；预览未开始（相机未打开）时不做任何事
     */
    public void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Only successful focus results are logged.
        if (success){
            Log.i("CameraSurfaceView", "onAutoFocus success="+success);  
        }
    }
}
