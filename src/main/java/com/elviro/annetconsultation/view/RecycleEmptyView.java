/*
 * A RecyclerView that switches visibility between itself and an external empty view based on its
 * adapter's item count. A single AdapterDataObserver, moved by setAdapter onto whichever adapter
 * is current, rechecks the state on a full change, an insert or a remove. setEmptyView and
 * setEmptyViewAndMode recheck at once; the mode flag decides whether zero items or exactly one
 * item counts as empty.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 添加了 空View 显示的RecycleView
 */

public class RecycleEmptyView extends RecyclerView {

    //是否当RV仅显示单条Item的时候就显示 空View
    private boolean emptyWhenSingleItem = false;

    public RecycleEmptyView(@NonNull Context context) {
        super(context);
    }

    public RecycleEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private View emptyView;

    /**
     * Range-changed and range-moved notifications keep the default no-op, since they do not change
     * the item count.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public RecycleEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
/**
 * 有适配器且设置了 空View 时，按条目数切换 空View 与列表的显示
 */
private void updateEmptyState() {
    // Without both an empty view and an adapter, nothing changes and visibility stays as it was.
    if(emptyView != null && getAdapter() != null) {
        boolean showEmptyView;
        // In single-item mode only a count of exactly 1 shows the empty view; a count of 0 then
        // shows the (empty) list.
        if(emptyWhenSingleItem) {
            showEmptyView = getAdapter().getItemCount() == 1;
        } else {
            showEmptyView = getAdapter().getItemCount() == 0;
        }
        emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        // The list and the empty view are always given opposite visibility.
        setVisibility(showEmptyView ? View.GONE : VISIBLE);
    }
}
/**
 * 切换适配器时迁移数据观察者
 *
 * @param adapter
 */
@Override
public void setAdapter(@Nullable Adapter adapter) {
    final Adapter oldAdapter = getAdapter();
    // Unregistering from the old adapter stops its later changes from toggling this view.
    if (oldAdapter != null)
        oldAdapter.unregisterAdapterDataObserver(dataObserver);
    super.setAdapter(adapter);
    if (adapter != null)
        adapter.registerAdapterDataObserver(dataObserver);
    // Registering an observer triggers no callback, so the state is checked right away for the new
    // adapter.
    updateEmptyState();
}

    /**
     * 设置 空 View
     *
     * @param emptyView 视图
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    /**
     * For cases that rv only attach one item
     *
     * @param emptyView           empty view  eg: 占位符
     * @param showEmptyWhenSingle show empty view when rv adapter has only 1
     *                            item
     */
    public void setEmptyViewAndMode(View emptyView, boolean showEmptyWhenSingle) {
        this.emptyView = emptyView;
        emptyWhenSingleItem = showEmptyWhenSingle;
        updateEmptyState();
    }

}
