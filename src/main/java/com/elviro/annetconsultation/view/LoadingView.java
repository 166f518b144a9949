/*
 * Draws three dots centred in equal horizontal slots; the active dot is larger and fully opaque. A
 * self-reposting Runnable moves the active dot every 300ms while the view is shown. The Runnable
 * is removed on every visibility change and on detach, so it stops when the view is hidden or
 * gone.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音识别中的加载动画：一排依次跳动的圆点
 */
public class LoadingView extends View {

    private static final int DOT_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int activeDot;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Cycles the active dot through 0, 1, 2, 0.
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, 300);
        }
    };

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF00AAEE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) DOT_COUNT;
        // The radius is a quarter of the smaller of the slot width and the view height. For
        // example, 90x20 gives a step of 30, a radius of 5 and an active radius of 6.5.
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setAlpha(i == activeDot ? 255 : 90);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, i == activeDot ? radius * 1.3f : radius, paint);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Removing the Runnable first keeps repeated visibility changes from starting a second
        // ticker chain.
        removeCallbacks(ticker);
        // isShown also checks ancestors, so the animation stays stopped while a parent is hidden.
        if (visibility == VISIBLE && isShown()) {
            post(ticker);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}
