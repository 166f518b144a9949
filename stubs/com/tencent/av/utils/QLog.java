// Stand-in for the Tencent AV SDK's logger (no registry serves it): writes to android.util.Log.
package com.tencent.av.utils;

import android.util.Log;

public class QLog {
    public static boolean isColorLevel() {
        return Log.isLoggable("QLog", Log.DEBUG);
    }

    public static void d(String tag, int level, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, int level, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
