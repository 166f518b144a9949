/*
 * Draws a small battery icon: an outlined body, a fill bar whose width follows the power level,
 * and a filled terminal nub on the right. Sizes are given in dp and converted to pixels on each
 * draw, and setPower stores the level and requests a redraw.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultationszxyyl.R;

public class BatteryView extends View {

    /**
     * Percent level, 100 until setPower is called.
     */
    private int power = 100;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int boxX = DialogUtil.dpToPx(0);
        int boxY = DialogUtil.dpToPx(4);
        int boxW = DialogUtil.dpToPx(20);
        int boxH = DialogUtil.dpToPx(10);
        int headW = DialogUtil.dpToPx(3);
        int headH = DialogUtil.dpToPx(3);
        int border = DialogUtil.dpToPx(1);

        Paint boxPaint = new Paint();  // electric quantity box
        boxPaint.setColor(getResources().getColor(R.color.common_font_gray));
        boxPaint.setAntiAlias(true);
        boxPaint.setStyle(Style.STROKE);
        Rect rect = new Rect(boxX, boxY, boxX + boxW, boxY + boxH);
        canvas.drawRect(rect, boxPaint);

        float percent = power / 100f;  // proportion of electric quantity

        Paint blockPaint = new Paint(boxPaint);
        blockPaint.setStyle(Style.FILL);
        // At power 0 the fill is skipped. With boxW of 40 px and border of 2 px, power 50 puts the
        // fill's right edge at (int)(0.5 * 38) = 19 px.
        if (percent != 0f) {
            Rect blockRect = new Rect(boxX + border, boxY + border, boxX
                    + (int) (percent * (boxW - border)), boxY + border + boxH
                    - border * 2);
            canvas.drawRect(blockRect, blockPaint);
        }

        Paint headPaint = new Paint(blockPaint);  // electric quantity header
        // The nub is centred on the body's right edge: its top is the box midline less half its
        // height.
        Rect headRect = new Rect(boxX + boxW, boxY + boxH / 2 - headH / 2,
                boxX + boxW + headW,
                (boxY + boxH / 2 - headH / 2) + headH);
        canvas.drawRect(headRect, headPaint);

    }

    /**
     * set power value
     *
     * @param power
     */
    public void setPower(int power) {
        this.power = power;
        // Values below 0 are stored as 0, and invalidate then triggers onDraw with the new level.
        if (this.power < 0) {
            this.power = 0;
        }
        invalidate();
    }
}
