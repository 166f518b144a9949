/*
 * Lets the user drag an image button once the finger has moved more than 50 px from where it went
 * down. On release it snaps to the nearer left or right screen edge and is kept between the top
 * and a bottom limit. A release after any movement is consumed so no click fires, and
 * setKeyboardVisible halves the bottom limit while the keyboard is shown.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * Description:可移动的浮动按钮
 */
public class FloatButton extends AppCompatImageView {

    //底部留白区域高度
    private final int bottomMargin = 50;
    //Down时的坐标位置
    private float touchDownRawX, touchDownRawY;
    //view的初始坐标
    private float viewStartX, viewStartY;
    //屏幕尺寸相关
    private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    /**
     * Read once at construction, so later rotation does not update the width or the limit.
     */
    private final int screenWidth = displayMetrics.widthPixels;
    private int maxTop = displayMetrics.heightPixels - bottomMargin;


    public FloatButton(Context context) {
        super(context);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * down和up 之间的距离不触发点击事件
     *
     * @param ev 触摸信息
     * @return 除了点击，move事件自己处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownRawX = ev.getRawX();
                touchDownRawY = ev.getRawY();

                viewStartX = getX();
                viewStartY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is measured from the down point on each move, so coming back
                // within 50 px stops the view following and leaves it where it was.
                if ((Math.abs(ev.getRawX() - touchDownRawX) > 50)
                        || (Math.abs(ev.getRawY() - touchDownRawY) > 50)) {
                    setX(viewStartX + ev.getRawX() - touchDownRawX);
                    setY(viewStartY + ev.getRawY() - touchDownRawY);
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_UP:
                //移动到屏幕左边时
                if (getX() < screenWidth / 2) {
                    setX(0);
                }
                //移动到屏幕右边时
                else if (getX() > screenWidth / 2) {
                    setX(screenWidth - getWidth());
                }
                if (getY() < 0) {
                    setY(0);
                } else if (getY() + getHeight() > maxTop) {
                    setY(maxTop - getHeight());
                }
                // Any movement, even below the drag threshold, consumes the up event so no click
                // is performed.
                if (touchDownRawY != ev.getRawY() || touchDownRawX != ev.getRawX()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 输入键盘弹出时改变按钮显示的范围
     *
     * @param isVisible 键盘是否展示
     */
    public void setKeyboardVisible(Boolean isVisible) {

        if (getY() < 0) {
            setY(0);
        }

        if (isVisible) {
            // E.g. a 1920 px height gives 1870 without the keyboard and 935 with it; the new limit
            // is enforced only on the next release.
            maxTop = (displayMetrics.heightPixels - bottomMargin) / 2;
        } else {
            maxTop = displayMetrics.heightPixels - bottomMargin;
        }
    }
}
