/*
 * Shows the hospital name of each bean in tv_hospital_item, one per row; storing items and
 * refreshing the list are left to LayoutListAdapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NetHospltalBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 医院列表适配器
 */

public class NetHospitalAdapter extends LayoutListAdapter<NetHospltalBean> {
    /**
     * Set only from the constructor argument; setItems does not reassign it, so after a
     * replacement it still refers to the first list.
     */
    private List<NetHospltalBean> hospltalBeans;

    public NetHospitalAdapter(Context context, List<NetHospltalBean> items, int layoutId) {
        super(context, items, layoutId);
        hospltalBeans = items;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, NetHospltalBean netHospltalBean) {
        TextView textView = (TextView) holder.findView(R.id.tv_hospital_item);
        UiHelper.setTextViewValue(textView, netHospltalBean.getHospitalName());
    }

    /**
     * Only delegates to the base class, so nothing local is updated.
     */
    @Override
    public void setItems(List<NetHospltalBean> items) {
        super.setItems(items);
    }
}
