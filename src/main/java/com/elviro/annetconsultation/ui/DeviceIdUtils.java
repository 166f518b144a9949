/*
 * Builds a device identifier: the ANDROID_ID setting joined with the build serial, hashed with
 * CommonUtil.md5 and prefixed with Android:.
 */
package com.elviro.annetconsultation.ui;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.elviro.annetconsultation.util.CommonUtil;

public class DeviceIdUtils {
    public static String getUniqueId(Context context) {
        return "Android:" + getHashedDeviceId(context);
    }

    public static String getHashedDeviceId(Context context) {
        String uniqueId = "";
        uniqueId += Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) + Build.SERIAL;
        try {
            // If hashing throws, the unhashed concatenation is returned instead.
            uniqueId = CommonUtil.md5(uniqueId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uniqueId;
    }
}
