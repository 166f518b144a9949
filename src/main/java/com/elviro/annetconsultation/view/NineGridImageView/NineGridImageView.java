/*
 * Shows up to 9 items as square cells inside a square ViewGroup. setImagesData rebuilds all
 * children through the adapter. onMeasure makes the view as large as its smaller measured side and
 * gives each cell an equal share of it, minus one-dp gaps. onLayout centres the block vertically
 * and centres each row, so a short last row sits in the middle. The column count depends only on
 * the child count: 1 for one item, 2 for two to four, 3 for five to nine.
 */
package com.elviro.annetconsultation.view.NineGridImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 九宫格头像：最多9张图，1张占满，2~4张两列，5~9张三列
 */
public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX_SIZE = 9;

    private NineGridAdapter<T> adapter;
    private final int gap;

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap is one dp in pixels, truncated. For example, density 2.75 gives 2.
        gap = (int) (context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setImagesData(List<T> data) {
        removeAllViews();
        // Children are already removed at this point, so null data or a missing adapter leaves the
        // view empty.
        if (data == null || adapter == null) {
            return;
        }
        int count = Math.min(data.size(), MAX_SIZE);
        for (int i = 0; i < count; i++) {
            ImageView imageView = adapter.generateImageView(getContext());
            addView(imageView);
            adapter.showImage(getContext(), imageView, data.get(i));
        }
        requestLayout();
    }

    private int columns() {
        int count = getChildCount();
        return count <= 1 ? 1 : (count <= 4 ? 2 : 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When one side measures 0, the square falls back to the larger side.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size <= 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        int cols = columns();
        // For example, size 100 with 3 columns and a gap of 3 gives (100-6)/3 = 31.
        int cell = (size - gap * (cols - 1)) / cols;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cols = columns();
        int rows = (count + cols - 1) / cols;
        int size = r - l;
        int cell = (size - gap * (cols - 1)) / cols;
        // For example, 5 items in 3 columns make 2 rows; with size 100, cells of 31 and a gap of
        // 3, top = (100-62-3)/2 = 17.
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            int row = i / cols;
            // The last row can hold fewer cells and is centred on its own. With 5 items it holds
            // 2, starting at x (100-62-3)/2 = 17.
            int inRow = row == rows - 1 ? count - row * cols : cols;
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2 + (i % cols) * (cell + gap);
            int y = top + row * (cell + gap);
            getChildAt(i).layout(left, y, left + cell, y + cell);
        }
    }
}
