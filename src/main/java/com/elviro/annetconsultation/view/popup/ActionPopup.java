/*
 * Floating action-menu popup built through its Builder, which fills a PopupController.Params and
 * applies it to the controller to set the content view, size, touch behaviour, dim level and
 * animation. Each show variant sets the activity window to the chosen alpha after showing. dismiss
 * restores full opacity and posts an ItemHolder wrapping null on the default EventBus.
 */
package com.elviro.annetconsultation.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.elviro.annetconsultation.engine.event.ItemHolder;
import com.elviro.annetconsultation.ui.DialogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 悬浮操作菜单
 */

public class ActionPopup extends PopupWindow {

    /**
     * Window alpha used while shown; it stays 1, meaning no dimming, unless setDimAmount was
     * called on the builder.
     */
    private float alpha = 1f;
    final PopupController controller;

    /**
     * Private so that instances come only from Builder.build, which gives the controller a content
     * view before use.
     */
    private ActionPopup(Context context) {
        controller = new PopupController(context, this);
    }

    @Override
    public int getWidth() {
        // Reports the content view's measured size, not the size set on the window, so it is zero
        // until that view has been measured.
        return controller.contentView.getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        return controller.contentView.getMeasuredHeight();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Posting an ItemHolder that wraps null tells EventBus subscribers that the menu has
        // closed.
        ItemHolder holder = new ItemHolder(null);
        EventBus.getDefault().post(holder);
        //恢复窗口透明度
        controller.setWindowAlpha(1f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        //设置窗口透明度
        controller.setWindowAlpha(alpha);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        //设置窗口透明度
        controller.setWindowAlpha(alpha);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        //设置窗口透明度
        controller.setWindowAlpha(alpha);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        //设置窗口透明度
        controller.setWindowAlpha(alpha);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public static class Builder {
        private final PopupController.Params params;
        private ShowListener showListener;

        public Builder(Context context) {
            params = new PopupController.Params(context);
        }

        public Builder setContentView(View contentView) {
            params.contentView = contentView;
            // Clearing layoutId makes Params.apply use this view and skips the ShowListener
            // callback in build.
            params.layoutId = 0;
            return this;
        }

        /**
         * Passing zero for either value makes the controller use WRAP_CONTENT for both.
         */
        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            params.hasAlpha = true;
            params.alpha = dimAmount;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            params.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            params.hasAnimationStyle = true;
            params.animationStyle = animationStyle;
            return this;
        }

        /**
         * Throws IllegalArgumentException from Params.apply when neither a view nor a layout id
         * was set; prepareView runs on whichever content view results.
         */
        public ActionPopup build() {
            ActionPopup popup = new ActionPopup(params.context);
            float alpha = params.alpha;
            params.apply(popup.controller);
            if (showListener != null && params.layoutId != 0) {
                showListener.onShow(popup.controller.contentView, params.layoutId);
            }
            DialogUtil.prepareView(popup.controller.contentView);
            if (params.hasAlpha) {
                popup.setAlpha(alpha);
            }
            return popup;
        }
    }

    public interface ShowListener {
        void onShow(View contentView, int layoutId);
    }
}
