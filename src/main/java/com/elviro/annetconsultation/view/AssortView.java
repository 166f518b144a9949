/*
 * Draws a column of 28 labels (a leading symbol, A to Z, then #) in equal-height slots and maps
 * the touch Y position to a slot. While a finger is down, the touched label is highlighted and
 * reported through AssortTouchListener. Lifting or cancelling clears the highlight and reports the
 * release.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：按字母定位列表分组
 */
public class AssortView extends View {

    private static final String[] LETTERS = {"\u2191", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no label is highlighted; onDraw compares each index against it.
     */
    private int selectIndex = -1;
    private AssortTouchListener listener;

    public interface AssortTouchListener {
        void onLetterTouched(String letter);

        void onTouchReleased();
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchAssortListener(AssortTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text size is 80% of the smaller of the slot height and the view width.
        float itemHeight = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selectIndex ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            // The baseline sits 20% of a slot above the slot's bottom. For example, height 560
            // gives 20px slots, so label 0 has its baseline at 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index is the touch's fraction of the height times 28. For example, height 560 and y 100
        // give 5, which is "E". A touch slightly above the view gives -0.5, which truncates to 0.
        // Touches below the view give 28 or more and fail the range check.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener fires only when the slot changes, so moving within one slot does
                // not repeat the callback.
                if (index >= 0 && index < LETTERS.length && index != selectIndex) {
                    selectIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterTouched(LETTERS[index]);
                    }
                }
                // Returns true even when the index is out of range, so the view keeps receiving
                // the MOVE and UP events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectIndex = -1;
                invalidate();
                if (listener != null) {
                    listener.onTouchReleased();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
