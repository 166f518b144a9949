/*
 * Renders a row of tab titles and colours the tab at the selected index blue and every other tab
 * black. The index starts at 0, and changing it through setSelectedIndex triggers a full rebind.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * @ClassName: CustomRecordTabAdapter
 * @Description: 自定义信息采集切换条目
 */

public class CustomRecordTabAdapter extends LayoutListAdapter<String> {
    /**
     * Holds the list given to the constructor; setItems does not replace it, so the bounds check
     * in setSelectedIndex keeps using the original list.
     */
    private List<String> tabs;
    private int selectedIndex=0;
    public CustomRecordTabAdapter(Context context, List<String> items, int layoutId) {
        super(context, items, layoutId);
        tabs=items;
    }

    @Override public void bindViewHolder(CommonViewHolder viewHolder, String data) {
        viewHolder.setText(R.id.tv_custom_record_top_tab,data);
        TextView tv_custom_record_top_tab = (TextView) viewHolder.findView(R.id.tv_custom_record_top_tab);
        // The holder's position decides the highlight, so it must match the item's index in the
        // list.
        int position = viewHolder.getPosition();
        if(position==selectedIndex){
            tv_custom_record_top_tab.setTextColor(context.getResources().getColor(R.color.common_font_blue));
        }else{
            tv_custom_record_top_tab.setTextColor(context.getResources().getColor(R.color.common_font_black));
        }
    }

    @Override
    public void setItems(List<String> items) {
        super.setItems(items);
    }

    public void setSelectedIndex(int selectedIndex) {
        // Indices below zero or above the tab count are ignored and cause no refresh.
        if(selectedIndex>=0&&selectedIndex<=tabs.size()){
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

    }
}
