/*
 * Lets the user drag a fixed set of imaging modality codes into a preferred order and keeps that
 * order in a cache under the key "paceSortFileName". onCreate binds the views first and then loads
 * the order, because loadSortOrder refreshes the adapter that bindViews creates. The order button
 * switches between browsing and sorting. A row can be dragged only while sorting is on, and
 * leaving sort mode writes the names, in list order, back to the cache.
 */
package com.elviro.annetconsultation.activity.pacsorder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.PacsOrderAdapter;
import com.elviro.annetconsultation.bean.PacsOrderBean;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PacsOrderActivity extends MVPBaseActivity<PacsOrderView, Object> implements PacsOrderView {

    /**
     * Its text names the action the next tap performs: the sort label while browsing, the finish
     * label while sorting.
     */
    private TextView orderButton;
    private boolean sorting = false;
    private RecyclerView sortList;
    /**
     * Never reassigned. loadSortOrder clears and refills it, and onMove swaps items inside it, so
     * the instance handed to PacsOrderAdapter in bindViews is the one every step edits.
     */
    private List<PacsOrderBean> orderBeans = new ArrayList<>();
    private PacsOrderAdapter sortAdapter;

    /**
     * The default order, used when nothing valid is cached. Its length of 13 is also the only list
     * size loadSortOrder accepts from the cache.
     */
    private static final String[] modalities = {"CT", "MR", "US", "DR", "CR", "DSA", "DX", "ECG", "ES", "NM", "PA", "PETCT", "SPECT"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacs_order_new);
        bindViews();
        // Must come after bindViews, since loadSortOrder ends by calling sortAdapter.
        loadSortOrder();
    }

    /**
     * Rebuilds orderBeans with ranks starting at 1. A null cache, or a cached list whose size is
     * not 13, yields the default modalities. A 13-item list whose first item is a String yields
     * its String items in cached order. Any other cached value leaves the list empty.
     */
    private void loadSortOrder() {
        Object cached = CacheUtil.readObjectFromCache("paceSortFileName");
        orderBeans.clear();
        if (cached == null) {
            // use default order
            for (int index = 0; index < modalities.length; index++) {
                orderBeans.add(new PacsOrderBean(modalities[index], index + 1));
            }
        } else {
            if (cached instanceof List) {
                List cachedOrder = (List) cached;
                // For example, a cached list of 12 names falls to the else branch and restores all
                // 13 defaults, so the saved order is dropped.
                if (cachedOrder.size() > 0 && cachedOrder.size() == modalities.length) {
                    Object first = cachedOrder.get(0);
                    if (first instanceof String) {
                        for (int i = 0; i < cachedOrder.size(); i++) {
                            Object object = cachedOrder.get(i);
                            if (object != null && object instanceof String) {
                                // The rank comes from the position in the cached list, so a
                                // skipped non-String entry leaves a gap in the ranks.
                                orderBeans.add(new PacsOrderBean((String) object, i + 1));
                            }
                        }
                    }
                } else {
                    for (int index = 0; index < modalities.length; index++) {
                        orderBeans.add(new PacsOrderBean(modalities[index], index + 1));
                    }
                }
            }
        }
        sortAdapter.notifyDataSetChanged();
    }

    private void bindViews() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(v -> finish());
        orderButton = (TextView) findViewById(R.id.tv_order);
        orderButton.setOnClickListener(v -> toggleSortMode());
        sortList = (RecyclerView) findViewById(R.id.rv_sort);
        sortList.setLayoutManager(new LinearLayoutManager(this));
        sortAdapter = new PacsOrderAdapter(orderBeans);
        sortList.setAdapter(sortAdapter);
        // Allows vertical drags only with no swipe, and turns off long-press dragging, so a drag
        // can start only through startDrag in the touch listener below.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int sourcePosition = source.getAdapterPosition();
                int targetPosition = target.getAdapterPosition();
                // Moves the item one step at a time with adjacent swaps. For source 1 and target
                // 3, swap(1,2) then swap(2,3) puts the dragged bean at 3 and shifts the beans that
                // were at 2 and 3 up by one. Bean ranks are not rewritten; list position is what
                // gets saved.
                sortAdapter.notifyItemMoved(sourcePosition, targetPosition);
                if (sourcePosition < targetPosition) {
                    for (int i = sourcePosition; i < targetPosition; i++) {
                        Collections.swap(orderBeans, i, i + 1);
                    }
                } else {
                    for (int i = sourcePosition; i > targetPosition; i--) {
                        Collections.swap(orderBeans, i, i - 1);
                    }
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Tints the held row while a drag is active. clearView resets it to a transparent
                // background once the drag ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(0x1F000000);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                viewHolder.itemView.setBackgroundColor(0x00000000);
            }
        });
        itemTouchHelper.attachToRecyclerView(sortList);
        sortAdapter.setOnOrderTouchListener(v -> {
            // Touches on a row's handle are ignored unless sort mode is on.
            if (sorting) {
                itemTouchHelper.startDrag(v);
            }
        });
    }

    /**
     * Flips sorting, tells the adapter whether rows are sortable, and redraws all rows. The save
     * happens only on the tap that ends sorting, so a drag is kept only after the user finishes.
     */
    private void toggleSortMode() {
        if (sorting) {
            orderButton.setText(R.string.sort_str);
        } else {
            orderButton.setText(R.string.finish);
        }
        sorting = !sorting;
        sortAdapter.setSortable(sorting);
        sortAdapter.notifyDataSetChanged();

        if (!sorting) saveSortOrder();
    }

    private void saveSortOrder() {
        // Only names are stored. On the next load a name's position in this list becomes its rank.
        if (orderBeans == null || orderBeans.size() <= 0) return;
        List<String> sortNames = new ArrayList<>();
        for (PacsOrderBean bean : orderBeans) {
            if (bean == null) continue;
            String name = bean.getName();
            if (!CommonUtil.isEmpty(name)) sortNames.add(name);
        }
        // When no usable name exists, nothing is written and the earlier cached order stays.
        if (sortNames.size() <= 0) return;
        CacheUtil.writeObjectToCache(sortNames, "paceSortFileName");
    }
}
