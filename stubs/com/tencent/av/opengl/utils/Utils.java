// Stand-in for the Tencent AV SDK's GL helpers (no registry serves it).
package com.tencent.av.opengl.utils;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {
    /** 2 when the device supports OpenGL ES 2.0 or later, else 1. */
    public static int getGLVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000 ? 2 : 1;
    }
}
