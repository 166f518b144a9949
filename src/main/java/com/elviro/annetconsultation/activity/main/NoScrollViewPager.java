/*
 * A ViewPager with swipe paging turned off by default. While noScroll is true it neither
 * intercepts nor handles touches, so child views still receive them. Pages then change only
 * through setCurrentItem, which always jumps without animation.
 */
package com.elviro.annetconsultation.activity.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 防止用户切换页面
 */

public class NoScrollViewPager extends ViewPager {
    private boolean noScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否禁止页面切换
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
        }
        if(noScroll)
        {
            return false;
        }
        else
        {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the touch with the child views instead of taking it for a page
        // drag.
        if (noScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Forces smoothScroll to false, so callers such as the tab bar switch pages instantly.
        super.setCurrentItem(item, false);
    }

}
