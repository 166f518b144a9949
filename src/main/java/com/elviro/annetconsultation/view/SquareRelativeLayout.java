/*
 * Keeps the layout square, with its height set equal to the width it is given.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形RelativeLayout
 */

public class SquareRelativeLayout extends RelativeLayout {
    /**
     * 构造方法1
     */
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 构造方法2
     */
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造方法3
     */
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    /**
     * 重写onMeasure方法，修改视图为正方形
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width from the parent's spec, then measures again with an exact spec of that
        // width for both sides, ignoring the height spec. An exact width of 300 gives 300 by 300;
        // an unspecified width gives 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int newHeightMeasureSpec = newWidthMeasureSpec;
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }
}
