/*
 * A TextView that measures itself as a square and draws a circle outline behind its text, with
 * setNotifiText showing an integer count. setBackgroundColor is overridden to set the ring's
 * colour through the shared Paint rather than the view's background.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class RingView extends TextView {

    private Context context;
    private Paint paint = new Paint();
    /**
     * Turns on anti-aliasing and bitmap filtering for everything drawn on the canvas, text
     * included.
     */
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


    public RingView(Context context) {
        super(context);
        initContext(context);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public RingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    public void initContext(Context context) {
        this.context = context;
        // 抗锯齿
        paint.setAntiAlias(true);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view becomes a square of its larger side, e.g. a 40x24 measurement becomes 40x40.
        int max=Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(max, max);
    }

    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so the real background never changes; the new colour takes effect
        // at the next draw, since no invalidate is made here.
        paint.setColor(color);
    }


    public void setNotifiText(int num) {
        String text = num + "";
        setText(text);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        // The radius is half the larger side, so the ring touches the square's edges; it is drawn
        // before super.draw so the text appears on top of it.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()) / 2, paint);
        super.draw(canvas);
    }

}
