/*
 * Adds an empty-state view to a swipe-menu RecyclerView. An observer registered on the current
 * adapter re-checks the item count after each change. It then shows either the empty view or the
 * list, never both. Nothing is toggled until both an adapter and an empty view are set, and they
 * can be set in either order.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * 重写RecycleView，增加空列表时状态显示
 */

public class SwipeRecycleView extends SwipeMenuRecyclerView {
    private View emptyView;

    /**
     * When true, a list with exactly one item counts as empty; when false, only a list with zero
     * items does.
     */
    private boolean singleItemEmpty = false;

    /**
     * 构造方法1
     */
    public SwipeRecycleView(Context context) {
        super(context);
    }

    /**
     * 构造方法2
     */
    public SwipeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造方法3
     */
    public SwipeRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 检测是否为空并更新视图
     */
    private void updateEmptyView() {
        if (null == emptyView || null == getAdapter()) {
            return;
        }

        boolean empty = false;
        if (singleItemEmpty) {
            if (getAdapter().getItemCount() == 1) {
                empty = true;
            }
        } else if (getAdapter().getItemCount() == 0) {
            empty = true;
        }

        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is detached from the observer first, so its later changes no longer
        // toggle this view.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }

        super.setAdapter(adapter);

        if (null != adapter) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        updateEmptyView();
    }

    /**
     * 绑定emptyView时更新
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Insertions, removals and full changes are the callbacks overridden here, and each one
     * re-runs the empty check.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };
}
