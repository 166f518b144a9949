/*
 * Requests Android runtime permissions for one listener at a time. requestPermissions asks only
 * for the ones not yet granted, or calls onStart at once if all are already granted; otherwise it
 * parks the request code and listener in static fields until the caller's
 * onRequestPermissionsResult hands the reply to handleResult. Only one request can be pending at a
 * time.
 */
package com.elviro.annetconsultation.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：全部授予时回调 onStart，有拒绝时回调 onStop。
 * 结果经 Activity/Fragment 的 onRequestPermissionsResult 转交 handleResult。
 */
public class PermissionUtil {

    /**
     * -1 marks no pending request and is restored after each handled reply.
     */
    private static int pendingRequestCode = -1;
    private static LifecycleListener pendingListener;

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, LifecycleListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Example: asking for CAMERA and RECORD_AUDIO with CAMERA already granted leaves only
            // RECORD_AUDIO, so the system dialog and grantResults cover just that one.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also lands here, so onStart runs synchronously with no dialog
        // and nothing parked.
        if (missing.isEmpty()) {
            listener.onStart();
            return;
        }
        // Stored before the request so handleResult can recognize the reply; a second call before
        // the reply overwrites both, and the first listener is never called.
        pendingRequestCode = requestCode;
        pendingListener = listener;
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != pendingRequestCode || pendingListener == null) {
            return;
        }
        // State is cleared before the listener runs, so a listener that starts a new request from
        // its callback keeps its own parked state.
        LifecycleListener listener = pendingListener;
        pendingListener = null;
        pendingRequestCode = -1;
        // Android delivers an empty result array when the request is interrupted, and that counts
        // as a denial.
        if (grantResults.length == 0) {
            listener.onStop();
            return;
        }
        // One denied permission is enough for onStop; onStart runs only if every entry is granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onStop();
                return;
            }
        }
        listener.onStart();
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static void showTipDialog(Context context, String message) {
        DialogUtil.showMessageDialog(context, CommonUtil.getStringRes(R.string.annet_prompt), message);
    }

    public static void showDeniedTip(Context context, String message) {
        showTipDialog(context, message);
    }

    public static void showPermissionDialog(Context context, String message) {
        showTipDialog(context, message);
    }
}
