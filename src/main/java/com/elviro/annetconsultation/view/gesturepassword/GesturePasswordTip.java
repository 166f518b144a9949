/*
 * Draws a small 3x3 preview of a gesture pattern. Cells whose row-major ids (0 to 8) appear in the
 * given list are filled in the highlight colour, and the rest are drawn as outlines in the other
 * colour. onMeasure derives the grid spacing and circle radius from the smaller side, and
 * setPassword stores the list and redraws. No lines join the cells, so only which cells are in the
 * list is shown, not their order.
 */
package com.elviro.annetconsultation.view.gesturepassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elviro.annetconsultation.ui.DialogUtil;

import java.util.List;

/**
 * 手势密码提示图标
 */
public class GesturePasswordTip extends View {

    private List<Integer> password;

    private Paint paint;

    private int cellSize;

    private int circleRadius;

    private int strokeWidth = 3;


    public GesturePasswordTip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        paint = new Paint();
        paint.setAntiAlias(true);
        //线的宽度
        paint.setStrokeWidth(strokeWidth);
        strokeWidth = DialogUtil.dpToPx(getContext(), 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        int size;
        size = Math.min(width, height);
        // Example: size 120 gives cellSize 40 and radius 20 - 5 = 15, leaving 10px between
        // neighbouring circles; the circle in column 1 is centered at x = 60.
        circleRadius = size / 6 - size / 24;
        cellSize = size / 3;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int row = 0; row < 3; row++) {

            for (int column = 0; column < 3; column++) {

                // A null password draws every cell unselected. Colour and style are set again for
                // each cell because one paint serves all nine.
                if (password != null && password.contains(3 * row + column)) {
                    paint.setColor(0xff0099ee);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    paint.setColor(0xff848484);
                    paint.setStyle(Paint.Style.STROKE);
                }

                int x = column * cellSize + cellSize / 2;
                int y = row * cellSize + cellSize / 2;
                canvas.drawCircle(x, y, circleRadius, paint);
            }
        }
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

    public void setPassword(List<Integer> password) {
        // The list is kept by reference, so later edits to it appear on the next redraw.
        this.password = password;
        refresh();
    }
}
