/*
 * Lays every adapter item out in one row and scrolls by shifting the items left by offsetX, not by
 * using View scrolling. Drags and flings reach a GestureDetector through dispatchTouchEvent and
 * end in scrollContentTo. That method clamps offsetX to 0..contentWidth-width and requests a
 * layout, after which onLayout places each child at its running x minus offsetX. Adapter changes
 * set dataChanged, so the next layout rebuilds every child from the adapter. A view is created for
 * every item, with no recycling.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表，条目点击走AdapterView的OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Starts true so the first layout builds the children.
     */
    private boolean dataChanged = true;
    private int offsetX;
    /**
     * Total measured width of all children from the last layout. It is 0 before the first layout,
     * which makes maxOffset 0.
     */
    private int contentWidth;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only sets the flag here; the rebuild itself happens in onLayout.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A finger going down stops any fling that is running.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the offset grows and the
                // content moves left.
                scrollContentTo(offsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling (negative velocity) must
                // increase the offset. The bounds 0..maxOffset limit how far the fling can go.
                scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The child index doubles as the adapter position, which holds because onLayout
                // adds one child per item in order. Hit rects already include the offsetX shift.
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offsetX = 0;
        // Reuses the observer to flag a rebuild and request a new layout.
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        scrollToPosition(position);
    }

    public void scrollToPosition(int position) {
        // position is a child index; out-of-range values are ignored. A child's left edge already
        // has offsetX subtracted, so adding it back gives the absolute x. For example, left 150 at
        // offset 50 scrolls to 200.
        if (position >= 0 && position < getChildCount()) {
            scrollContentTo(getChildAt(position).getLeft() + offsetX);
        }
    }

    private int maxOffset() {
        // Zero when the content fits within the view, which disables scrolling.
        return Math.max(0, contentWidth - getWidth());
    }

    private void scrollContentTo(int x) {
        offsetX = Math.max(0, Math.min(x, maxOffset()));
        requestLayout();
    }

    @Override
    public void computeScroll() {
        // Moves the fling forward one frame at a time until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollContentTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int height = bottom - top;
        if (dataChanged) {
            removeAllViewsInLayout();
            // Passes no convertView, so every rebuild inflates fresh views.
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // preventRequestLayout true adds the child without triggering another layout
                // request while a layout pass is in progress.
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width gives each child its natural width; the height is forced to
            // exactly this view's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x - offsetX, 0, x - offsetX + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
        // After items are removed or the view gets wider, the old offset can exceed the new range.
        // The offset is clamped, and a new layout is posted because the children were just placed
        // using the old offset.
        if (offsetX > maxOffset()) {
            offsetX = maxOffset();
            post(this::requestLayout);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, so a drag scrolls even when it
        // starts on a child. Because super is the left operand, it is always called.
        boolean handled = gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) | handled;
    }
}
