/*
 * Applies settings to a PopupWindow on behalf of a wrapper popup: it picks the content view from a
 * layout id or a ready view, sets the size, touch and focus behaviour and the animation, and dims
 * the host activity window. Params holds builder values until apply runs them in a fixed order,
 * content first, because the other settings act on the window that holds that content.
 */
package com.elviro.annetconsultation.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 悬浮窗控制器
 */

class PopupController {

    /**
     * Package-visible so ActionPopup can read the content view's measured size and pass it to
     * DialogUtil.
     */
    View contentView;
    private Window window;
    private PopupWindow popupWindow;
    private Context context;
    private View customView;
    private int layoutId;

    PopupController(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    /**
     * The two setters are mutually exclusive: each clears the other source before rebuilding the
     * content view.
     */
    public void setLayoutId(int layoutId) {
        this.customView = null;
        this.layoutId = layoutId;
        applyContentView();
    }

    public void setCustomView(View v) {
        this.customView = v;
        this.layoutId = 0;
        applyContentView();
    }

    private void applyContentView(){
        if (layoutId != 0) {
            // Inflated with no parent, so the root element's layout params are dropped and the
            // popup's own size decides the layout.
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
        } else if (customView != null) {
            contentView = customView;
        }
        popupWindow.setContentView(contentView);
    }

    /**
     * 设置显示宽高
     *
     * @param width
     * @param height
     */
    private void applySize(int width, int height) {
        if (width != 0 && height != 0) {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 设置window颜色减淡
     */
    void setWindowAlpha(float alpha) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    private void setAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    private void applyFocusable(boolean focusable) {
        // A transparent background is set together with the touch flags so that outside touches
        // can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // One flag drives both settings: true (the default) makes the popup focusable and closes
        // it on an outside touch; false turns off both.
        popupWindow.setOutsideTouchable(focusable);
        popupWindow.setFocusable(focusable);
    }

    static class Params {
        public View contentView;
        public int layoutId;
        public int width;
        public int height;
        public boolean hasAlpha;
        public float alpha;
        public boolean hasAnimationStyle;
        public int animationStyle;
        public boolean outsideTouchable = true;
        public Context context;

        public Params(Context context) {
            this.context = context;
        }

        public void apply(PopupController controller) {
            // A ready view takes priority over layoutId when both are set.
            if (contentView != null) {
                controller.setCustomView(contentView);
            } else {
                if (layoutId != 0) {
                    controller.setLayoutId(layoutId);
                } else {
                    throw new IllegalArgumentException("PopupView's contentView is null");
                }
            }
            controller.applySize(width, height);
            controller.applyFocusable(outsideTouchable);
            if (hasAlpha) {
                controller.setWindowAlpha(alpha);
            }
            if (hasAnimationStyle) {
                controller.setAnimationStyle(animationStyle);
            }
        }
    }
}
