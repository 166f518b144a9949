/*
 * Gives every list item a 1-pixel gap below it and paints a light grey line in that gap under each
 * visible child except the last. The line starts 16dp inside the list's left padding.
 */
package com.elviro.annetconsultation.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 搜索结果列表的分割线，左侧留出缩进
 */
public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public SimpleDividerDecoration() {
        paint.setColor(0xFFDDDDDD);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // One pixel is reserved under every item, including the last, even though onDraw paints no
        // line there.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The inset is 16dp converted to pixels; at density 2.0 and left padding 10 the line
        // starts at x = 10 + 32 = 42.
        int left = parent.getPaddingLeft() + (int) (16 * parent.getResources().getDisplayMetrics().density);
        // The bound stops one short of the child count, so no line is drawn under the last visible
        // child.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(left, child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
