/*
 * Wraps another RecyclerView adapter and appends one footer row after its items to show load-more
 * progress. Every position before the last is passed straight to the inner adapter. The last
 * position is always the footer, and loadState decides how it looks. When the list uses a
 * GridLayoutManager, the footer is made to span the full row.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;
    /**
     * Starts at 2, the idle state, so the footer is first bound with its progress views invisible
     * and the end layout gone.
     */
    private int loadState = 2;  //上拉加载状态  1：等待 2：刷新完成 3：加载结束
    public final int STATE_LOADING = 1;
    public final int STATE_IDLE = 2;
    public final int STATE_END = 3;

    /**
     * Supplies every row except the footer; its positions match the wrapper's because the footer
     * comes last.
     */
    private RecyclerView.Adapter innerAdapter;

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 inner items getItemCount is 6, so position 5 is the footer and positions 0 to 4
        // are inner items.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer, parent, false);
            return new LoadMoreFooterHolder(footerView);
        } else {
            // Non-footer rows are always reported as TYPE_ITEM, so the inner adapter is asked to
            // create holders with viewType 1 rather than its own view types.
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreFooterHolder) {
            LoadMoreFooterHolder loadMoreFooterHolder = (LoadMoreFooterHolder) holder;
            switch (loadState) {
                case STATE_LOADING://正在加载
                    loadMoreFooterHolder.progressBar.setVisibility(View.VISIBLE);
                    loadMoreFooterHolder.loadingText.setVisibility(View.VISIBLE);
                    loadMoreFooterHolder.endLayout.setVisibility(View.GONE);
                    break;
                case STATE_IDLE://暂停加载
                    // INVISIBLE keeps the footer's height while idle, whereas the end state uses
                    // GONE for the loading views.
                    loadMoreFooterHolder.progressBar.setVisibility(View.INVISIBLE);
                    loadMoreFooterHolder.loadingText.setVisibility(View.INVISIBLE);
                    loadMoreFooterHolder.endLayout.setVisibility(View.GONE);
                    break;
                case STATE_END://全部结束
                    loadMoreFooterHolder.progressBar.setVisibility(View.GONE);
                    loadMoreFooterHolder.loadingText.setVisibility(View.GONE);
                    loadMoreFooterHolder.endLayout.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if the RecyclerView already has its layout manager
        // when the adapter is attached.
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) manager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes all spans so it sits on a row of its own, and every other
                    // position takes one span.
                    return getItemViewType(position) == TYPE_FOOTER
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    private class LoadMoreFooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadingText;
        LinearLayout endLayout;

        LoadMoreFooterHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.pb_loading);
            loadingText = view.findViewById(R.id.tv_loading);
            endLayout = view.findViewById(R.id.ll_end);
        }
    }
}
