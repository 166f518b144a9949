/*
 * Drives a row of text tabs named after record groups. The tab at selectedIndex is colored blue
 * and every other tab black. setSelectedIndex stores a new index and redraws every tab, so both
 * the old and the new selection recolor.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.CustomRecordTopBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class CustomRecordTopAdapter extends LayoutListAdapter<CustomRecordTopBean> {

    private int selectedIndex = 0;
    private List<CustomRecordTopBean> items;

    public CustomRecordTopAdapter(Context context, List<CustomRecordTopBean> items, int layoutId) {
        super(context, items, layoutId);
        this.items = items;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, CustomRecordTopBean data) {
        holder.setText(R.id.tv_custom_record_top_tab, data.getGroupName());
        TextView tv_custom_record_top_tab = ((TextView) holder.findView(R.id.tv_custom_record_top_tab));
        // Both branches set a color because rows are reused; without the else branch, a recycled
        // tab would stay blue.
        if (holder.getPosition() == selectedIndex) { // 选中的item 改变字体颜色
            tv_custom_record_top_tab.setTextColor(context.getResources().getColor(R.color.common_font_blue));
        } else {
            tv_custom_record_top_tab.setTextColor(context.getResources().getColor(R.color.common_font_black));
        }
    }

    @Override
    public void setItems(List<CustomRecordTopBean> items) {
        super.setItems(items);
    }

    public void setSelectedIndex(int index) {
        // Bounds are checked against the list given to the constructor. setItems only forwards to
        // super and leaves this field unchanged.
        if (index >= 0 && index <= items.size()) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }
}
