/*
 * Turns a horizontal scroll view into a swipe-to-reveal row. Its one LinearLayout child holds a
 * content view and a menu view side by side. The content is stretched to the row's own width, so
 * the menu starts off-screen on the right and the scroll range equals the menu width. When the
 * finger lifts, the row snaps fully open or closed. An OpenMenuManager shared by many rows records
 * the open row, so touching another row or tapping content closes it first.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 显示滑动菜单自定义滑动控件
 */

public class SlidingMenuLayout extends HorizontalScrollView {
    // 菜单点击事件监听器
    private MenuItemClickListener menuItemClickListener;

    // 内容点击事件监听器
    private ContentClickListener contentClickListener;

    // 菜单控制管理器
    private OpenMenuManager openMenuManager;

    // 是否等待初始化
    private boolean initPending = true;

    // 是否可滑动
    private boolean scrollEnabled = true;

    // 菜单开关
    private boolean menuOpen = false;

    // 菜单控件
    private View menuView;

    public SlidingMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * 重写onMeasure方法，滑动距离为 右侧菜单控件宽度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();

        // Runs once, on the first pass that has a non-zero width. Child 0 must be a LinearLayout
        // with the content at index 0 and the menu at index 1.
        if (initPending && measuredWidth > 0) {
            // 获取可见部分Layout
            LinearLayout mContainer = (LinearLayout) getChildAt(0);
            View mContentView = mContainer.getChildAt(0);

            // 设置其宽度为控件宽度
            mContentView.getLayoutParams().width = measuredWidth;
            mContentView.setOnClickListener(v -> {
                if (contentClickListener != null) {
                    contentClickListener.onContentClick();
                }
                if (SlidingMenuLayout.this.openMenuManager != null) {
                    SlidingMenuLayout.this.openMenuManager.release();
                }
            });

            menuView = mContainer.getChildAt(1);
            menuView.setOnClickListener(v -> {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick();
                }
                closeMenu();
            });
            initPending = false;
        }
        // Measuring a second time lets the content width set above take effect in this same pass,
        // so the menu is already hidden on the first frame.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /****
     * 事件处理函数
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch on a row other than the one recorded as open closes that open row first.
        if (openMenuManager != null && openMenuManager.owner != this) {
            openMenuManager.release();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // 如果已经滑动超过菜单宽度一半，则弹出，否则关闭
                if (Math.abs(getScrollX()) > (menuView.getMeasuredWidth() / 2)) {
                    smoothScrollTo(menuView.getMeasuredWidth(), 0);
                    menuOpen = true;
                    if (openMenuManager != null) {
                        openMenuManager.acquire(this);
                    }
                } else {
                    closeMenu();
                }
                return true;
        }
        // The flag only blocks dragging; the ACTION_UP snap above still runs when it is false.
        return scrollEnabled ? super.onTouchEvent(ev) : true;
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        smoothScrollTo(0, 0);
        menuOpen = false;
    }

    /**
     * 设置打开管理器
     */
    public void setMenuGroupOpenMenuManage(OpenMenuManager openMenuManage) {
        openMenuManager = openMenuManage;
    }

    /**
     * 是否处于打开状态
     */
    public boolean isMenuOpen() {
        return menuOpen;
    }

    /**
     * menu点击回调方法
     */
    public void setMenuOnItemOnClickListener(MenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    /**
     * item点击回调方法
     */
    public void setOnContentClickListener(ContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /**
     * 上一个打开过的SlidingMenuLayout，确保同时只有一个处于打开状态
     */
    public static class OpenMenuManager {
        private boolean active = false;
        private SlidingMenuLayout owner = null;

        /**
         * Closes the recorded row if its menu is open, then forgets that row. Does nothing unless
         * a row has been acquired since the last release.
         */
        void release() {
            if (!active) {
                return;
            }
            active = false;
            if (owner != null) {
                if (owner.isMenuOpen()) {
                    owner.closeMenu();
                }
                owner = null;
            }
        }

        void acquire(SlidingMenuLayout layout) {
            active = true;
            owner = layout;
        }
    }

    public interface ContentClickListener {
        void onContentClick();
    }

    public interface MenuItemClickListener {
        void onMenuItemClick();
    }
}
