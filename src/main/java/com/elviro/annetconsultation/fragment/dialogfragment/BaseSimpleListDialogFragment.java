/*
 * Provides an abstract full-screen dialog that lists items of type T as centered text cells in a
 * grid separated by one-pixel lines. Subclasses implement loadData, which runs once when the views
 * are first bound, plus bindItem and onItemClick, and push rows in with setItems. Pull-to-refresh
 * starts disabled; once enabled, the default stopRefreshing ends the spinner at once unless a
 * subclass overrides it. The root view is kept across onCreateView calls and is detached from its
 * old parent before being returned again.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.util.DensityUtil;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public abstract class BaseSimpleListDialogFragment<T> extends BaseFullScreenDialogFragment {

    private View rootView;
    private ImageView closeButton;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    protected RecycleEmptyView recyclerView;
    private GridLayoutManager layoutManager;

    /**
     * Held by reference rather than copied; null counts as zero rows.
     */
    private List<T> items;

    private RecyclerView.Adapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A reused root view may still belong to the previous container, and a View cannot be
        // added to a second parent, so it is removed from the old one first.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.dialog_fragmen_simple_list_base, container, false);
            bindViews(rootView);
        } else if (this.rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(view -> dismiss());
        titleView = (TextView) rootView.findViewById(R.id.tv_title);

        recyclerView = (RecycleEmptyView) rootView.findViewById(R.id.rv_list);
        recyclerView.setEmptyView(rootView.findViewById(R.id.ll_no_context));

        recyclerView.addItemDecoration(new GridDividerDecoration());
        adapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setGravity(Gravity.CENTER);
                // Each cell is a fixed 44dp high, converted to pixels for the current display.
                textView.setHeight(DensityUtil.dip2px(
                        BaseSimpleListDialogFragment.this.getActivity(), 44.0F));
                // The cell's tag holds the position recorded at bind time, and the click looks the
                // item up in items by that tag.
                textView.setOnClickListener(v -> BaseSimpleListDialogFragment.this.onItemClick(BaseSimpleListDialogFragment.this.items.get((Integer) v.getTag())));
                return new RecyclerView.ViewHolder(textView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TextView textView = (TextView) holder.itemView;
                textView.setTag(position);
                BaseSimpleListDialogFragment.this.bindItem(textView, BaseSimpleListDialogFragment.this.items.get(position));
            }

            @Override
            public int getItemCount() {
                return items == null ? 0 : items.size();
            }
        };
        recyclerView.setAdapter(adapter);

        // The grid starts with a single column; setSpanCount changes it later.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.common_bg_blue);
        refreshLayout.setOnRefreshListener(() -> stopRefreshing(refreshLayout));
        refreshLayout.setEnabled(false);

        // Called at the end of binding, once the adapter and title view exist, so a subclass may
        // call setItems or setTitle from loadData. It runs only on the first inflation.
        loadData();
    }

    /**
     * setItems, refresh, setRefreshEnabled and setSpanCount dereference views created in
     * onCreateView, so they must be called after it; only setTitle checks for null.
     */
    public void setItems(List<T> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The spinner is shown and then handed to stopRefreshing, which by default hides it again
     * immediately.
     */
    public void refresh() {
        refreshLayout.setRefreshing(true);
        stopRefreshing(refreshLayout);
    }

    public void setRefreshEnabled(boolean isEnable) {
        refreshLayout.setEnabled(isEnable);
    }

    public void setSpanCount(int spanCount) {
        layoutManager.setSpanCount(spanCount);
        adapter.notifyDataSetChanged();
    }

    protected void stopRefreshing(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setRefreshing(false);
    }

    protected abstract void bindItem(TextView textView, T t);

    protected abstract void onItemClick(T t);

    protected abstract void loadData();

    /**
     * Pads each cell by one pixel and paints a divider strip into that padding.
     */
    private static class GridDividerDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 1;

        private Drawable divider = new ColorDrawable(0xffD8D8D8);

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);

            if (divider == null) {
                return;
            }
            // Dividers are chosen by visible child index: every child gets a top line, every child
            // except one that ends a row also gets a right line, and the last span children get a
            // bottom line. With span 3 and 7 children, children 2 and 5 get no right line, and
            // children 4, 5 and 6 get bottom lines.
            int span = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if ((i + 1) % span == 0) {
                    drawTopDivider(canvas, child);
                } else {
                    drawTopDivider(canvas, child);
                    drawRightDivider(canvas, child);
                }
                if (childCount - i <= span) {
                    drawBottomDivider(canvas, child);
                }
            }
        }

        private void drawRightDivider(Canvas canvas, View child) {
            // This draws a strip one spacing wide just to the right of the child, spanning the
            // child's full height. The top and bottom helpers draw the same kind of strip above
            // and below the child.
            int left = child.getRight();
            int right = child.getRight() + spacing;
            int top = child.getTop();
            int bottom = child.getBottom();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        private void drawTopDivider(Canvas canvas, View child) {
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getTop() - spacing;
            int bottom = child.getTop();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        private void drawBottomDivider(Canvas canvas, View child) {
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getBottom();
            int bottom = child.getBottom() + spacing;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets are chosen by adapter position instead: top 1 on every cell, right 1 except
            // at the end of a row, and bottom 1 on the last span positions. With span 2 and 5
            // items, positions 1 and 3 get no right offset, and positions 3 and 4 get bottom
            // offsets because 5 − 3 = 2 and 5 − 4 = 1.
            int span = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int totalCount = parent.getAdapter().getItemCount();
            int position = parent.getChildLayoutPosition(view);
            int left = 0;
            int top = spacing;
            int right = spacing;
            int bootom = 0;

            if ((position + 1) % span == 0) {
                right = 0;
            }
            if (totalCount - position <= span) {
                bootom = spacing;
            }
            outRect.set(left, top, right, bootom);
        }
    }

}
