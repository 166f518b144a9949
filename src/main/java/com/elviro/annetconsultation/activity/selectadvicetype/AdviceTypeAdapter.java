/*
 * Shows advice types through a list-backed adapter: the constructor hands the list and item layout
 * to the base adapter, and each bind writes only the item's order name into the cell's text view.
 */
package com.elviro.annetconsultation.activity.selectadvicetype;

import android.content.Context;

import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.adapter.LayoutListAdapter;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AdviceTypeAdapter extends LayoutListAdapter<AdviceTypeBean> {
    public AdviceTypeAdapter(Context context, List<AdviceTypeBean> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder helper, AdviceTypeBean item) {
        helper.setText(R.id.tv_advice_type,item.getOrderName());
    }
}
