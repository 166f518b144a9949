/*
 * Shows toasts from any thread by posting the work to a handler on the main looper.
 * showToastWithDuration reuses one static system toast, changing its text and duration. show
 * builds a custom full-width TextView toast near the top of the screen and keeps it only through a
 * weak reference, so it is rebuilt once collected. Both paths update their toast while holding the
 * same lock object.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ui.DialogUtil;

import java.lang.ref.WeakReference;

public class ToastUtil {
    /**
     * Bound to the main looper, so toast creation and display run on the UI thread whatever thread
     * the caller is on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Built with the application context, so keeping it in a static field holds no activity.
     */
    private static Toast toast = null;
    private static Object lock = new Object();

    /*******************  自定义 ******************/
    private static WeakReference<Toast> toastRef;

    public static void showToast(final String message) {
        showToastWithDuration(message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(final String message) {
        showToastWithDuration(message, Toast.LENGTH_LONG);
    }

    public static void showToastWithDuration(final CharSequence message, final int duration) {
        // A null or empty message is logged and no toast is posted.
        if (message == null || message.equals("")) {
            Logger.logInfo(ToastUtil.class, " response message is null.");
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // Reusing the one toast replaces its text, so rapid calls show the newest
                        // message rather than queueing several toasts.
                        if (toast != null) {
                            toast.setText(message);
                            toast.setDuration(duration);
                        } else {
                            toast = Toast.makeText(CCPApplication.getInstance().getApplicationContext(),
                                    message, duration);
                        }
                        toast.show();
                    }
                }
            });
        }
    }

    /*******************  自定义 ******************/
    public static void show(String getText) {
        mainHandler.post(() -> {
                synchronized (lock) {
                    // The weak reference may have been cleared by garbage collection. A null here
                    // leads to building a fresh toast.
                    Toast current = toastRef != null ? toastRef.get() : null;
                    if (current != null) {
                        // 非第一次
                        View view = current.getView();
                        // The text is only replaced when the view is a TextView, which the
                        // first-time branch installs.
                        if (view instanceof TextView) {
                            ((TextView) view).setText(getText);
                        }
                    } else {
                        // 第一次
                        Context context = CCPApplication.getInstance().getApplicationContext();
                        // 12dp of vertical padding, full screen width and a 44dp offset from the
                        // top make the toast a banner under the top edge.
                        int interval = DialogUtil.dpToPx(12f);
                        TextView toastTv = new TextView(context);
                        toastTv.setBackgroundColor(0x8A000000);
                        toastTv.setText(getText);
                        toastTv.setGravity(Gravity.CENTER_HORIZONTAL
                                | Gravity.CENTER_VERTICAL);
                        toastTv.setTextColor(0xffffffff);
                        toastTv.setPadding(0, interval, 0, interval);
                        toastTv.setWidth(DensityUtil.getScreenWidth(context));

                        Toast toast = new Toast(context);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(toastTv);
                        toast.setGravity(Gravity.TOP, 0, DialogUtil.dpToPx(44f));
                        toastRef = new WeakReference<>(toast);
                        current = toast;
                    }
                    current.show();
                }
        });
    }
}
