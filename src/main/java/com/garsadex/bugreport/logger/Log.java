/*
 * Static wrappers over android.util.Log for debug, info, warn and error. Calls with arguments
 * format the message first, and the Throwable overloads pass the stack trace through to the
 * platform log.
 */
package com.garsadex.bugreport.logger;

import java.util.Locale;

/**
 * Logging front of the VPN client. Messages with arguments are String.format patterns; a
 * message without arguments is logged as it is.
 */
public class Log {

    /**
     * Protected, so only this package and subclasses can create an instance; all the methods are
     * static.
     */
    protected Log() {
    }

    public static void debug(String tag, String msg, Object... args) {
        android.util.Log.d(tag, format(msg, args));
    }

    public static void info(String tag, String msg, Object... args) {
        android.util.Log.i(tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        android.util.Log.w(tag, format(msg, args));
    }

    /**
     * Java picks this overload over the varargs one when the third argument is a Throwable, so the
     * exception is logged with its stack trace rather than fed to String.format.
     */
    public static void warn(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg, Object... args) {
        android.util.Log.e(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    public static String getExceptionContent(Throwable e) {
        return android.util.Log.getStackTraceString(e);
    }

    private static String format(String msg, Object... args) {
        // A message with no arguments is returned unchanged, so a '%' in it is not parsed. With
        // arguments, the default locale shapes numbers, so "%.1f" with 1.5 can print "1,5".
        return args.length == 0 ? msg : String.format(Locale.getDefault(), msg, args);
    }
}
