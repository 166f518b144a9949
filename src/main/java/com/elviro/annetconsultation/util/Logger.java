/*
 * Formats log messages with their calling site and sends each one to a per-day text file on
 * external storage and to Android's log. A static block opens the file stream once, when the class
 * loads. log then builds "[ (File:line)#Method ] message", appends it through writeToFile and
 * picks the Log priority from the level. The public helpers all pass through log, most at level 3.
 * handleVolleyError also turns a Volley failure into its response body and a toast. While enabled
 * is false, nothing is written anywhere.
 */
package com.elviro.annetconsultation.util;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 类描述：打印日志类
 */

public class Logger {
    /**
     * This is the switch checked at the top of log, so every helper depends on it, including the
     * version header written at class load.
     */
    private static boolean enabled = false;

    /**
     * Append stream to the day's file, shared by all writes. It stays null when external storage
     * is not mounted or opening fails, and writeToFile then skips the file.
     */
    private static FileOutputStream logStream;
    private static String lastMessage = "";

    static {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnnetConsultation/log/";
                File dir = new File(sdcardDir);
                if (!dir.exists()) {
                    String ms = dir.mkdirs() ? "目录不存在，创建成功" : "目录不存在，创建失败";
                    // logStream is still null at this point, so this message can reach Logcat but
                    // not the file.
                    logInfo(Logger.class, ms);
                }
                String fileName = DateUtil.formatDate(System.currentTimeMillis());
                File fileTemp = new File(sdcardDir + fileName + ".txt");
                // The file name comes from DateUtil.formatDate. When no file of that name exists
                // yet, the stream is opened first so the version header becomes its first entry.
                // Otherwise the block below opens the existing file for appending.
                if (!fileTemp.exists()) {
                    File file = new File(new File(sdcardDir), fileName + ".txt");
                    logStream = new FileOutputStream(file, true);
                    String version = "版本信息：versionName=" + CommonUtil.getVersionName(CCPApplication.getInstance()) + "  code =" + CommonUtil.getVersionCode(CCPApplication.getInstance()) + " 系统版本：" + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + "\n\n\n";
                    logInfo(Logger.class, version);
                }
                if (logStream == null) {
                    File file = new File(new File(sdcardDir), fileName + ".txt");
                    logStream = new FileOutputStream(file, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(Logger.class, e);
        }
    }

    public static void debug(Object obj) {
        log(2, obj);
    }

    public static void error(Object obj) {
        log(5, obj);
    }

    /**
     * 级别：1 verbose，2 debug，3 info，4 warn，5 error
     */
    public static void log(int level, Object obj) {
        if (enabled) {
            // Frame 4 is taken as the calling site. This relies on the fixed depth of the
            // stack-trace call, log and one public wrapper, so adding another wrapping level
            // shifts which frame is reported.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();

            // 下标4为调用日志方法的位置
            String className = stack[4].getFileName();
            String methodName = stack[4].getMethodName();
            int lineNumber = stack[4].getLineNumber();
            // Capitalises the first letter, e.g. "onCreate" becomes "OnCreate".
            methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
            StringBuilder output = new StringBuilder();

            output.append("[ (").append(className).append(":").append(lineNumber).
                    append(")#").append(methodName).append(" ] ");
            // A null argument still produces a line, so the calling site is recorded.
            if (obj == null) {
                output.append("Log with null Object");
            } else {
                String msg = obj.toString();
                if (msg != null) {
                    output.append(msg);
                }
            }
            String log = output.toString();
            // The file receives every message, even for levels outside 1 to 5, which reach no
            // Logcat priority.
            writeToFile(log);
            switch (level) {
                case 1:
                    Log.v(className, log);
                    break;
                case 2:
                    Log.d(className, log);
                    break;
                case 3:
                    Log.i(className, log);
                    break;
                case 4:
                    Log.w(className, log);
                    break;
                case 5:
                    Log.e(className, log);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 写入文件
     */
    public static void writeToFile(String msg) {
        String date = DateUtil.formatDateTime(System.currentTimeMillis());
        // Each entry is two CRLF-terminated lines, a DateUtil timestamp and then the message,
        // flushed at once. Bytes use the platform default charset, and write errors are printed
        // and dropped.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && logStream != null) {
            try {
                logStream.write(date.getBytes());
                logStream.write("\r\n".getBytes());
                logStream.write(msg.getBytes());
                logStream.write("\r\n".getBytes());
                logStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打印异常日志
     *
     * @param ex 异常
     */
    public static void logException(Exception ex) {
        // Logs only the exception's message, at info level; a null exception is ignored.
        if (ex != null) {
            log(3, ex.getMessage());
        }
    }

    /**
     * 打印字段
     */
    public static void logAll(String... msg) {
        StringBuilder builder = new StringBuilder();
        // Each value is followed by a comma, so ("a", "b") gives "a,b,"; a null element prints as
        // "null".
        for (String m : msg) {
            builder.append(m).append(",");
        }
        log(3, builder.toString());
    }


    /**
     * 打印字段
     */
    public static void logInfo(String msg) {
        log(3, msg);
    }

    /**
     * 打印错误
     *
     * @param errorCode        错误代码
     * @param errorDescription 错误描述
     */
    public static void logError(String errorCode, String errorDescription) {
        // Code and description go on separate lines, at info level.
        log(3, "错误代码：" + errorCode + "\n错误描述：" + errorDescription);
    }

    /**
     * 打印错误
     *
     * @param errorCode        错误代码
     * @param errorDescription 错误描述
     */
    public static void logErrorCode(int errorCode, String errorDescription) {
        log(3, "错误代码：" + errorCode + "\n错误描述：" + errorDescription);
    }

    public static void logInfo(Class cls, String msg) {
        log(3, msg);
    }

    public static void logSeparator() {
        log(3, "----------------------------------------");
    }

    public static void logException(Class cls, Exception ex) {
        if (ex != null) {
            log(3, "ex.getMessage()：" + ex.getMessage() + "\n ex.getCause()：" + ex.getCause());
        }
    }

    /**
     * 解析Volley请求错误
     */
    public static String handleVolleyError(VolleyError error) {
        // Returns the response body as text. It returns an empty string when the error, its
        // network response or the body is missing or empty, and logs which step stopped it.
        String result = "";
        if (error == null) {
            log(3, "error == null");
            return result;
        }
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse == null) {
            log(3, "networkResponse == null");
            return result;
        }
        byte[] data = networkResponse.data;
        if (data == null) {
            log(3, "data == null");
            return result;
        }
        if (data.length < 1) {
            log(3, "data.length < 1");
            return result;
        }
        // The toast below is shown only when a non-empty body exists, and an empty message skips
        // it. It is chosen by message prefix: a connection failure, or an unknown host with no
        // network, shows net_error; an unknown host with a network reports a server problem; a
        // JSON failure reports a data problem; anything else shows the raw message.
        result = new String(data);
        log(3, result);
        String message = error.getMessage();
        if (CommonUtil.isEmpty(message)) {
            return result;
        }
        if (message.startsWith("java.net.ConnectException")) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.net_error));
        } else if (message.startsWith("org.json.JSONException")) {
            ToastUtil.show("数据异常，请稍后重试");
        } else if (message.startsWith("java.net.UnknownHostException")) {
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(CCPApplication.getInstance());
            if (networkAvailable) {
                ToastUtil.show("后台服务异常，请稍后重试");
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.net_error));
            }
        } else {
            ToastUtil.show(message);
        }
        return result;
    }

    /**
     * 解析Volley请求错误
     */
    public static String handleVolleyError(Class clazz, VolleyError error) {
        // Follows the same steps and toasts as the single-argument form.
        String result = "";
        if (error == null) {
            log(3, "error == null");
            return result;
        }
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse == null) {
            log(3, "networkResponse == null");
            return result;
        }
        byte[] data = networkResponse.data;
        if (data == null) {
            log(3, "data == null");
            return result;
        }
        if (data.length < 1) {
            log(3, "data.length < 1");
            return result;
        }
        result = new String(data);
        log(3, result);
        String message = error.getMessage();
        if (CommonUtil.isEmpty(message)) {
            return result;
        }
        if (message.startsWith("java.net.ConnectException")) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.net_error));
        } else if (message.startsWith("org.json.JSONException")) {
            ToastUtil.show("数据异常，请稍后重试");
        } else if (message.startsWith("java.net.UnknownHostException")) {
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(CCPApplication.getInstance());
            if (networkAvailable) {
                ToastUtil.show("后台服务异常，请稍后重试");
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.net_error));
            }
        } else {
            ToastUtil.show(message);
        }
        return result;
    }

}
