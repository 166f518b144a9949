/*
 * Draws a progress overlay straight onto the image instead of inflating child views. While
 * progress is strictly between 0 and 100, onDraw covers the lower part of the image with a filled
 * rectangle and draws the number in the centre; at other values only the image is drawn.
 * setProgress stores the value and invalidates the view to trigger a redraw.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 采用自定义View实现的带进度图片控件
 */
public class ProgressImageViewNew extends AppCompatImageView {

    private Paint backgroundPaint;
    private Paint textPaint;
    private int progress = 0;
    private Rect progressRect = new Rect();

    public ProgressImageViewNew(Context context) {
        super(context);
        initPaints();
    }

    public ProgressImageViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgressImageViewNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化背景画笔、文字画笔
     */
    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#66000000"));
        backgroundPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0 && progress < 100) {
            // The rectangle's top moves down as progress rises, so the covered area shrinks: with
            // a height of 200 at 25%, it spans y 50 to 200.
            progressRect.set(0, getHeight() * progress / 100, getWidth(), getHeight());
            canvas.drawRect(progressRect, backgroundPaint);
            //设置居中显示Text
            drawProgressText(canvas);
        }
    }

    /**
     * 调整Text居中显示
     * @param canvas 画布
     */
    private void drawProgressText(Canvas canvas) {
        int centerY = canvas.getHeight() / 2;
        int centerX = canvas.getWidth() / 2;
        // centerY / 5 is a tenth of the canvas height, computed with integer division before it is
        // converted to float.
        textPaint.setTextSize(centerY / 5);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Subtracting the average of the font's top and bottom (top is negative) moves the
        // baseline so the glyphs are centred vertically around centerY. The text is the bare
        // number, with no percent sign.
        int baseline = (int) (centerY - fontMetrics.top / 2 - fontMetrics.bottom / 2);
        canvas.drawText(progress + "", centerX, baseline, textPaint);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 设置进度，仅在(0, 100)之间时绘制
     * @param progress 新的进度
     */
    public void setProgress(int progress) {
        // The value is not clamped; anything at or below 0, or at or above 100, simply hides the
        // overlay.
        this.progress = progress;
        invalidate();
    }
}
