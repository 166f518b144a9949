/*
 * Computes upper-case hexadecimal MD5 strings and checks whether the app's own process is
 * currently in the foreground. md5 creates one MessageDigest lazily, shares it through a static
 * field and passes its output through toHex. isAppOnTop is separate from the hashing and asks the
 * ActivityManager for the list of running processes.
 */
package com.elviro.annetconsultation.ui;

import android.app.ActivityManager;
import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Md5Utils {
    public static boolean enabled = false;

    /**
     * Created on the first md5 call and kept; digest() resets it after each hash, so it can be
     * reused for the next input.
     */
    private static MessageDigest digest = null;

    /**
     * Returns an empty string when the MD5 algorithm is unavailable. The string is turned into
     * bytes with the platform default charset, so the same text could hash differently under
     * another charset.
     */
    public static String md5(String str) {
        if (digest == null) {
            try {
                digest = MessageDigest.getInstance ("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace ();
            }
        }

        String hash = "";
        if (digest != null) {
            digest.update (str.getBytes ());
            hash = toHex (digest.digest ());
        }

        return hash;
    }

    /**
     * 转换成十六进制
     * @param md 消息摘要的字节数组
     * @return 返回大写的十六进制字符串
     */
    public static String toHex(byte[] md) {
        String hash = "";
        for (int i = 0; i < md.length; i++) {
            // The 0xFF mask turns the signed byte into 0..255. For example, byte -1 gives "ff" and
            // byte 10 gives "a", which is padded to "0a"; both are later upper-cased to "FF" and
            // "0A".
            String strTemp = Integer.toHexString (md[i] & 0XFF);
            if (strTemp.length () == 1) // 十六进制只有一位时前面补0
                hash = hash + "0" + strTemp;
            else
                hash = hash + strTemp;
            if (i < md.length - 1)
                hash = hash + new StringBuffer ().toString ();
        }
        return hash.toUpperCase ();
    }

    /**
     * 判断APP是否在前台（栈顶）
     */
    public static boolean isAppOnTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        //包含包名
        String packageName = context.getPackageName ();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses ();
        //为空说明没有正在运行的进程
        if (runningAppProcesses == null || runningAppProcesses.isEmpty ()) {
            return false;
        } else {
            // The app's own process is looked up by name and its importance is checked.
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                //如果本应用进程处于前台重要级别，说明它是正在与用户交互的应用
                if (packageName.equals (processInfo.processName)
                        && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }
    }
}
