/*
 * Draws stacked sine waves whose height follows the last amplitude set. setAmplitude clamps the
 * level, moves the phase and invalidates, so each new level both rescales and shifts the waves.
 * onDraw traces each wave as a polyline that tapers to zero at both edges.
 */
package com.elviro.annetconsultation.fragment.smartnote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音输入的声波图：若干条正弦波，振幅随音量变化，相位随每次设置振幅推进
 */
public class WaveformView extends View {

    private static final float MIN_AMPLITUDE = 0.05f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude = MIN_AMPLITUDE;
    private float phase;
    private int waveCount = 3;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF00AAEE);
    }

    public void setWaveCount(int waveCount) {
        // Kept at least 1, which also keeps the division in onDraw away from zero.
        this.waveCount = Math.max(1, waveCount);
        invalidate();
    }

    /**
     * @param amplitude 0~1，超过1按1计
     */
    public void setAmplitude(float amplitude) {
        this.amplitude = Math.max(MIN_AMPLITUDE, Math.min(1f, amplitude));
        // The phase moves only when a new amplitude arrives, so the waves stand still if updates
        // stop.
        phase -= 0.15f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float midY = getHeight() / 2f;
        float maxAmplitude = midY - 2;
        for (int i = 0; i < waveCount; i++) {
            // Falls from 1 for the front wave; with 3 waves the values are 1, 0.667 and 0.333.
            float progress = 1f - (float) i / waveCount;
            // For those values 1.5p − 0.5 gives 1, 0.5 and 0, so the back wave of three draws
            // flat.
            float waveAmplitude = (1.5f * progress - 0.5f) * amplitude;
            paint.setAlpha((int) (255 * Math.max(0.2f, progress)));
            paint.setStrokeWidth(i == 0 ? 3 : 1);
            path.reset();
            for (float x = 0; x <= width; x += 2) {
                // A parabola that is 0 at x = 0 and at x = width and 1 at the centre, so every
                // wave pinches to the mid line at the edges.
                float scaling = -(float) Math.pow(x / (width / 2) - 1, 2) + 1;
                // 1.5 sine periods span the width, and maxAmplitude keeps two pixels clear of the
                // top and bottom.
                float y = (float) (scaling * maxAmplitude * waveAmplitude * Math.sin(2 * Math.PI * (x / width) * 1.5 + phase)) + midY;
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
