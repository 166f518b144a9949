/*
 * ListView with a text header that grows as the user drags down from the top. Releasing it beyond
 * 60dp starts a refresh through the listener. Reaching the last item can also request more data.
 * Both requests stay in progress until the caller calls stopRefresh, which resets the state flags
 * and collapses the header.
 */
package com.elviro.annetconsultation.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新（及可选的滑到底部加载更多）的ListView
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Pull threshold in dp; the constructor converts it to pixels, so at density 3.0 it is 180px.
     */
    private static final int REFRESH_HEIGHT_DP = 60;

    private final TextView header;
    private final int refreshHeight;
    private XListViewListener listener;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉刷新");
        // The header starts at zero height, so nothing shows until the user pulls.
        header.setHeight(0);
        // The header has no data and can't be selected, but it still counts as an item in
        // totalItemCount.
        addHeaderView(header, null, false);
        // The list registers itself as its own scroll listener so that onScroll can detect
        // reaching the end.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    /**
     * This is the only place the flags are cleared. Until it is called after onRefresh or
     * onLoadMore, no further pull refresh starts and onLoadMore is not requested again.
     */
    public void stopRefresh() {
        refreshing = false;
        loadingMore = false;
        header.setText("下拉刷新");
        header.setHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            // Clearing lastY makes the next move use a zero delta, so the header doesn't jump when
            // a finger lifts during a multi-touch gesture.
            case MotionEvent.ACTION_POINTER_UP:
                lastY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // The header grows by half the finger travel, so dragging down 100px adds 50px of
                // header.
                float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The move is consumed only at the top of the list and only when the header is
                // already showing or the finger moves down; dragging back up shrinks the header
                // before the list scrolls.
                if (!refreshing && getFirstVisiblePosition() == 0 && (header.getHeight() > 0 || deltaY > 0)) {
                    // Clamped at 0, so pushing up past the collapsed header doesn't give a
                    // negative height.
                    int height = Math.max(0, header.getHeight() + (int) (deltaY / 2));
                    header.setHeight(height);
                    header.setText(height > refreshHeight ? "松开刷新数据" : "下拉刷新");
                    return true;
                }
                break;
            // Every other action, including up and cancel, ends the drag.
            default:
                lastY = -1;
                // A release past the threshold sets refreshing, holds the header at exactly the
                // threshold height and calls onRefresh once.
                if (!refreshing && header.getHeight() > refreshHeight) {
                    refreshing = true;
                    header.setHeight(refreshHeight);
                    header.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    // A release short of the threshold collapses the header; while refreshing, the
                    // header keeps its height until stopRefresh.
                    header.setHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header, so > 1 means at least one real row. With 1 header
        // and 10 rows (11 items), a first visible item of 3 and 8 visible items gives 11 >= 11,
        // which fires onLoadMore once until stopRefresh.
        if (pullLoadEnable && !loadingMore && !refreshing && listener != null && totalItemCount > 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }
}
