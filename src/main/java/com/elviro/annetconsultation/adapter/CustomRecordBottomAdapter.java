/*
 * Drives a strip of image tabs in which one tab is marked as selected. Each row loads its image
 * URL while showing a progress bar. The v_select_image marker appears only on the row whose
 * position equals selectedIndex. setSelectedIndex moves that index and redraws the strip.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elviro.annetconsultation.bean.CustomRecordBottomBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class CustomRecordBottomAdapter extends LayoutListAdapter<CustomRecordBottomBean> {

    private int selectedIndex = 0;
    private List<CustomRecordBottomBean> items;

    public CustomRecordBottomAdapter(Context context, List<CustomRecordBottomBean> items, int layoutId) {
        super(context, items, layoutId);
        // This list is kept apart from the base adapter's list. setItems below only forwards to
        // super, so the bounds check in setSelectedIndex keeps using the list given here.
        this.items = items;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, CustomRecordBottomBean data) {
        UiHelper.loadImageWithProgress((ProgressBar) (holder.findView(R.id.pgb_custom_image)) ,
                (ImageView) holder.findView(R.id.iv_custom_record_bottom_tab),data.getImageUrl());
        (holder.findView(R.id.v_select_image)).setVisibility(
                holder.getPosition() == selectedIndex ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setItems(List<CustomRecordBottomBean> items) {
        super.setItems(items);
    }

    /**
     * Indexes below 0 or at or above items.size() are ignored. A valid index redraws every row.
     */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }
    public int getSelectedIndex() {
       return selectedIndex;
    }
}
