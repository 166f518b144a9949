/*
 * Base for the app's activities: it forces portrait and forwards permission results to
 * PermissionUtil. For its whole lifetime it listens to audio/video SDK broadcasts and connectivity
 * changes. Receivers are registered in onCreate and unregistered in onDestroy, so subclasses must
 * let both super calls run. The AV receiver drives the shared QavsdkControl: it turns remote video
 * on or off, gives local video to the session user, refreshes layers and presses the hang-up
 * button.
 */
package com.elviro.annetconsultation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.av.audio.QavsdkControl;
import com.elviro.annetconsultation.common.PermissionUtil;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.NetworkUtils;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 所有activity的基类
 */
public class BaseActivity extends BaseActivity_ {

    /**
     * Static, so it is fetched once from the application instance when the class is initialized
     * and then shared by every instance.
     */
    private static QavsdkControl avManager = CCPApplication.getInstance().getAvSession();

    /**
     * Holds the identifier from the latest video show or close broadcast.
     */
    private String currentIdentifier = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //全局设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        registerReceivers();
    }

    //设置activitiy检测权限
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to PermissionUtil first, then to the framework's default handling.
        PermissionUtil.handleResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void registerReceivers() {
        IntentFilter avFilter = new IntentFilter();
        avFilter.addAction("com.tencent.avsdk.ACTION_SURFACE_CREATED");
        avFilter.addAction("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE");
        avFilter.addAction("com.tencent.avsdk.ACTION_VIDEO_SHOW");
        avFilter.addAction("com.tencent.avsdk.ACTION_VIDEO_CLOSE");
        avFilter.addAction("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE");
        avFilter.addAction("com.tencent.avsdk.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE");
        avFilter.addAction("com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE");
        avFilter.addAction("com.tencent.avsdk.ACTION_MEMBER_CHANGE");
        avFilter.addAction("com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE");
        avFilter.addAction("com.tencent.avsdk.AV_ACTIVITY_FINISH");
        avFilter.addAction("com.tencent.avsdk.AV_GONE_WAIT_ANSWER");
        // TIRAMISU is API 33. Older versions lack the flags overload and use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 仅接收本应用发出的音视频广播
            registerReceiver(avReceiver, avFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(avReceiver, avFilter);
        }

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity receiver uses the two-argument overload on every API level.
        registerReceiver(networkReceiver, networkFilter);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast re-reads the network type, logs its name and passes it
            // to setMaxMembers, so the member limit follows the current network.
            int type = NetworkUtils.getNetworkType(BaseActivity.this);
            Logger.logInfo(CommonUtil.getNetworkTypeName(type));
            avManager.setMaxMembers(type);
        }
    };
    private BroadcastReceiver avReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Logger.logInfo("WL_DEBUG onReceive action = " + action);
            boolean isBackground = false;
            switch (action) {
                case "com.tencent.avsdk.ACTION_SURFACE_CREATED":
                    break;
                case "com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE":
                    // A finishing activity skips setResult, so 101 is set only while the activity
                    // is still running.
                    if (!BaseActivity.this.isFinishing()) {
                        BaseActivity.this.setResult(101);
                    }
                    break;
                case "com.tencent.avsdk.ACTION_VIDEO_SHOW":
                    // 请求打开摄像头
                    String identifier = intent.getStringExtra("identifier");
                    // videoSrcType defaults to 0 when the extra is missing. A 0 type or an empty
                    // identifier skips the call, but currentIdentifier is updated either way.
                    int videoSrcType = intent.getIntExtra("videoSrcType", 0);
                    Logger.logInfo("接收到打开视频的广播要打开的id:" + identifier);
                    currentIdentifier = identifier;
                    if (!CommonUtil.isEmpty(currentIdentifier) && videoSrcType != 0)
                        avManager.setVideoEnabledAt(true, currentIdentifier, videoSrcType);
                    break;
                case "com.tencent.avsdk.ACTION_VIDEO_CLOSE":
                    String closeIdentifier = intent.getStringExtra("identifier");
                    // Closing follows the same rules as showing, with video switched off.
                    int closeSrcType = intent.getIntExtra("videoSrcType", 0);
                    currentIdentifier = closeIdentifier;
                    if (!CommonUtil.isEmpty(currentIdentifier) && closeSrcType != 0)
                        avManager.setVideoEnabledAt(false, currentIdentifier, closeSrcType);
                    break;

                case "com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE":
                    int cameraResult = intent.getIntExtra("av_error_result", 0);
                    boolean isEnable = intent.getBooleanExtra("isEnable", false);
                    // Only an error result of 0 counts as success. Then the session user's id
                    // becomes the video owner, and local video follows the broadcast's isEnable
                    // value.
                    if (cameraResult == 0) {
                        if (!isBackground) {
                            String identifierClose = SessionCache.getUserId();
                            avManager.setVideoOwner(identifierClose);
                            avManager.setVideoEnabled(isEnable, identifierClose);
                        }
                    }
                    break;
                case "com.tencent.avsdk.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE":
                    int externalCaptureResult = intent.getIntExtra("av_error_result", 0);
                    boolean isEnableResult = intent.getBooleanExtra("isEnable", false);
                    // External capture is handled the same way as the camera case.
                    if (externalCaptureResult == 0) {
                        if (!isBackground) {
                            String identifierClose = SessionCache.getUserId();
                            avManager.setVideoOwner(identifierClose);
                            avManager.setVideoEnabled(isEnableResult, identifierClose);
                        }
                    }
                    break;
                case "com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE":
                    intent.getIntExtra("av_error_result", 0);
                    intent.getBooleanExtra("isFront", false);
                    break;
                case "com.tencent.avsdk.ACTION_MEMBER_CHANGE":
                    if (!isBackground) {
                        // A member change triggers a redraw of the video layers.
                        avManager.refreshVideoLayer();
                    }
                    break;
                case "com.tencent.avsdk.AV_ACTIVITY_FINISH":
                    // 结束通话时,触发挂断按钮
                    android.view.View hangup = findViewById(R.id.qav_bottombar_hangup);
                    // findViewById returns null when the current layout has no hang-up button, so
                    // only a screen that contains it reacts.
                    if (hangup != null) {
                        hangup.performClick();
                    }
                    break;
                case "com.tencent.avsdk.ACTION_CHANGE_AUTHRITY":
                    int changeAuthorityResult = intent.getIntExtra("av_error_result", 0);
                    if (changeAuthorityResult != 0) {
                    } else {
                    }
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregisters the two receivers that onCreate registered, keeping registration paired
        // with the activity's lifetime.
        unregisterReceiver(avReceiver);
        unregisterReceiver(networkReceiver);
    }
}
