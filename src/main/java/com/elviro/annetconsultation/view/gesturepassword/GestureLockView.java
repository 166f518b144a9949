/*
 * Draws one circular cell of a 3x3 gesture pattern in one of two states: an outline ring when
 * unselected, or a filled outer disc with a smaller inner dot when selected. onMeasure derives the
 * center and both radii from a square side. That side comes from setMeasuredParams when it was
 * called, and otherwise from the view's measured size. onDraw picks the drawing from
 * currentStatus, and setmCurrentStatus changes that state and invalidates. The owner therefore
 * drives the look only through setmCurrentStatus, and it must call setMeasuredParams before the
 * measure pass for that size to take effect.
 */
package com.elviro.annetconsultation.view.gesturepassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elviro.annetconsultation.ui.DialogUtil;

/**
 * 手势密码中的单个圆点
 */

public class GestureLockView extends View {

    //手势状态
    private GestureStatus currentStatus = GestureStatus.STATUS_ON_SELECT;

    /**
     * 圆心坐标、外圆半径、内圆半径及颜色
     */

    private int centerX;
    private int centerY;
    private int outerRadius;
    private int innerRadius;
    private int innerFillColor;
    private int outerFillColor;
    private int strokeColor;

    private int strokeWidth = 1;
    private Paint paint;
    /**
     * -1 means no fixed size was given, so onMeasure falls back to the view's own measured width
     * and height.
     */
    private int measuredSize = -1;

    public GestureLockView(Context context) {
        super(context);
        initialize();
    }

    public GestureLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }


    private void initialize() {
        // Converted from dp so the ring's thickness scales with screen density; onMeasure also
        // subtracts it from the outer radius.
        strokeWidth = DialogUtil.dpToPx(getContext(), 1.5f);
        paint = new Paint();
        //线的宽度
        paint.setStrokeWidth(strokeWidth);
        outerFillColor = 0x420099ee;
        innerFillColor = 0xff0099ee;
        strokeColor = 0x8a000000;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measuredSize, height = measuredSize;
        if (measuredSize == -1) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }

        int size = Math.min(width, height);
        centerX = size / 2;
        centerY = size / 2;
        // The stroke is subtracted so the outline stays inside the square. For example, size 90
        // with a 4px stroke gives center 45, outer radius 41 and inner radius 22.
        outerRadius = size / 2 - strokeWidth;
        innerRadius = size / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {


        switch (currentStatus) {
            case STATUS_SELECT:
                drawSelectedState(canvas);
                break;
            case STATUS_ON_SELECT:
                drawUnselectedState(canvas);
                break;
        }

    }

    /**
     * 绘制选中的状态
     * @param canvas
     */
    private void drawSelectedState(Canvas canvas) {

        // The style must be set here because the paint is shared and the unselected drawing leaves
        // it in STROKE style.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(outerFillColor);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        paint.setColor(innerFillColor);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
    }

    /**
     * 绘制未选中的状态
     * @param canvas
     */
    private void drawUnselectedState(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
    }


    /**
     * 刷新
     */
    public void refresh() {
        /**
         * 主动刷新view，在手机绘制时会自动调用onDraw()绘制。
         */
        invalidate();
    }

    /**
     * 设置状态并刷新
     * @param status GestureStatus
     */
    public void setmCurrentStatus(GestureStatus status) {
        currentStatus = status;
        refresh();
    }


    /**
     * The size is used as the square side instead of the measured dimensions, and only on measure
     * passes after this call.
     */
    public void setMeasuredParams(int size) {
        measuredSize = size;
    }


    /**
     * 手势的两种状态
     */
    enum GestureStatus {
        STATUS_SELECT,
        STATUS_ON_SELECT,
    }
}
