/*
 * Makes the status bar transparent, lets content draw beneath it, then pads a top view down by the
 * bar's height so the view is not covered. setStatusBar combines both steps and pads only when the
 * first step succeeded, so below API 23 nothing changes. fitStatusBar and applyTopPadding only
 * forward to these methods.
 */
package com.elviro.annetconsultation.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容延伸到透明状态栏下，顶部视图加上状态栏高度的上内边距。
 */
public class StatusBarUtil {

    /**
     * 状态栏透明；dark 为 true 时图标用深色
     *
     * @return 系统支持时为 true
     */
    public static boolean setStatusBarMode(Activity activity, boolean dark) {
        // The light-icon flag needs API 23, so any older system returns false and leaves the
        // window as it was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Window window = activity.getWindow();
        // With the translucent flag still set, the system draws its own tint and the transparent
        // color set below has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN extends the content under the bar, which is why adjustTopView has to
        // add padding.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        return true;
    }

    /**
     * 顶部视图的上内边距加上状态栏高度
     */
    public static void adjustTopView(Activity activity, View topView) {
        // Looks up the platform dimension by name. If it is not found, id is 0, the height is 0
        // and the padding stays as it was.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // Adds to the existing top padding, so calling this twice on the same view doubles the
        // offset.
        topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + height,
                topView.getPaddingRight(), topView.getPaddingBottom());
    }

    public static void applyTopPadding(Activity activity, View topView) {
        adjustTopView(activity, topView);
    }

    /**
     * 状态栏透明并让出顶部视图的位置
     */
    public static void setStatusBar(Activity activity, View topView) {
        if (setStatusBarMode(activity, true)) {
            adjustTopView(activity, topView);
        }
    }

    public static void fitStatusBar(Activity activity, View topView) {
        setStatusBar(activity, topView);
    }
}
