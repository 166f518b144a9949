/*
 * Shows its image normally until setProgress is first called, after which onDraw skips the image
 * and draws a dark ring, a white percentage in the center and a white arc growing clockwise from
 * the 3 o'clock position. Sizes come from screen density on the first progress frame and are then
 * reused.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Description: 图片上显示文字和圆形进度的控件
 */
public class DownloadProgressImageView extends AppCompatImageView {

    private Context context;
    /**
     * Pixel sizes set in initLayout; all zero until the first progress frame.
     */
    private int diameter, strokeWidth, radius, progress, textSize;
    private Paint paint;
    private int centerX, centerY;
    private float textBaseline;
    private boolean showProgress = false;
    private RectF arcRect;

    public DownloadProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!showProgress) {
            super.onDraw(canvas);
        } else {
            // A zero center triggers layout, so a view still sized zero recomputes on every frame,
            // while a later resize is not picked up.
            if (centerX == 0 || centerY == 0) {
                initLayout();
            }
            /**
             * 画圆圈
             */
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setStrokeWidth(0);
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(progress + "%", centerX, textBaseline, paint);
            /**
             * 画圆弧 ，画圆环的进度
             */
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.WHITE);
            // Integer division: progress 33 gives 11880 / 100 = 118 degrees.
            canvas.drawArc(arcRect, 0, ((progress * 360) / 100), false, paint);
        }
    }

    /**
     * 初始化画图数据
     */
    private void initLayout() {
        float scale = context.getResources().getDisplayMetrics().density;

        // dp values are scaled by density, e.g. density 2 gives 28 px text, a 100 px diameter and
        // a 14 px stroke.
        textSize = (int) (14 * scale);
        diameter = (int) (50 * scale);
        strokeWidth = (int) (7 * scale);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        centerX = this.getWidth() / 2;
        centerY = this.getHeight() / 2;

        radius = diameter / 2;
        // Moves the baseline down by 11/28 of the text size so digits sit near the vertical
        // center, e.g. 11 px for 28 px text.
        textBaseline = centerY + textSize * 11.0f / 28.0f;

        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    /**
     * 设置数据之后刷新界面调用onDraw
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // Setting a value shows the progress ring.
        showProgress = true;
        if (showProgress) {
            this.progress = progress;
            invalidate();
        }
    }
}
