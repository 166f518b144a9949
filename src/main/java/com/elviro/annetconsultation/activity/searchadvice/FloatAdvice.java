/*
 * A RelativeLayout that the user can drag around the screen and that snaps to the nearer side edge
 * when released. ACTION_DOWN records the finger's raw screen position and the view's own position.
 * ACTION_MOVE shifts the view by the finger's offset from that start, but only once the offset
 * passes 50 pixels on either axis. ACTION_UP snaps the view horizontally and clamps it vertically
 * inside the screen. Touches that move the view are consumed, while a tap with no movement reaches
 * the RelativeLayout handling, so click listeners still fire.
 */
package com.elviro.annetconsultation.activity.searchadvice;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.FloatButton;

public class FloatAdvice extends RelativeLayout {


    private float startX, startY;
    private float downRawX, downRawY;
    private final int toolbarHeight = 50;

    private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    private final int screenWidth = displayMetrics.widthPixels;
    /**
     * Screen width and height are read once, when the view is created, in raw pixels; usableHeight
     * is the height minus toolbarHeight.
     */
    private int usableHeight = displayMetrics.heightPixels - toolbarHeight;


    public FloatAdvice(Context context) {
        super(context);
    }

    public FloatAdvice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatAdvice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Logger.logInfo(FloatButton.class, event.getRawX() - downRawX + "," + (event.getRawY() - downRawY));
                // Below the 50-pixel threshold the move is not consumed and the view stays put, so
                // a 30-pixel wobble during a tap does not drag it.
                if (Math.abs(event.getRawX() - downRawX) > 50
                        || Math.abs(event.getRawY() - downRawY) > 50) {
                    setX(startX + event.getRawX() - downRawX);
                    setY(startY + event.getRawY() - downRawY);
                    return true;

                } else {
                    return false;
                }
            }
            case MotionEvent.ACTION_UP: {
                Logger.logInfo(FloatButton.class, getX() + "," + getY() + "," + getHeight() + "," + getWidth() + "," + usableHeight + "," + screenWidth);
                // 贴边移动
                if (getX() < (screenWidth / 2)) {
                    setX(0);
                } else if (getX() > (screenWidth / 2)) {
                    setX(screenWidth - getWidth());
                }
                if (getY() < 0) {
                    setY(0);
                } else if (getY() + getHeight() > usableHeight) {
                    setY(usableHeight - getHeight());
                }
                // Any difference between the down and up positions, even one under the drag
                // threshold, consumes the up event, so only a tap with no movement at all reaches
                // super.onTouchEvent and counts as a click.
                if (!(downRawY == event.getRawY() && downRawX == event.getRawX())) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }


}
