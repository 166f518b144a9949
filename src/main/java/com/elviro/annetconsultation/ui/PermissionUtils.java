/*
 * Checks camera and microphone permissions on Android 6.0 and later and requests any that are
 * missing under request code 100, reporting whether nothing had to be requested.
 */
package com.elviro.annetconsultation.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Returns true when no request was made, which is always the case below API 23; otherwise the
     * user's answer arrives later in the activity's permission callback with code 100, and the
     * method returns false.
     */
    public static boolean checkAndRequestPermissions(Activity activity) {
        boolean result = true;
        if (isMarshmallowOrLater()) {
            List<String> list = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                list.add(Manifest.permission.CAMERA);
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                list.add(Manifest.permission.RECORD_AUDIO);
            if (list.size() != 0){
                // The array is sized to the list so toArray fills it in place.
                String[] permissions = new String[list.size()];
                activity.requestPermissions(list.toArray(permissions), 100);
                result = false;
            } else {
                if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                            100);
                    result = false;
                }
            }
        }
        return result;
    }

    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
