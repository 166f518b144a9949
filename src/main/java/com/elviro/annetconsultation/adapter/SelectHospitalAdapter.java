/*
 * Shows hospital names with a selection state. An isSelected value of "0" gives white text and a
 * hidden check icon; any other value gives blue text and a visible check icon.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 医院信息列表适配器
 */
public class SelectHospitalAdapter extends LayoutListAdapter<SelectedHospital> {

    public SelectHospitalAdapter(Context context, List<SelectedHospital> items, int layoutId) {
        super(context, items, layoutId);
    }


    @Override
    public void bindViewHolder(CommonViewHolder holder, SelectedHospital knowledge) {
        // getOrgName must be non-null because trim is called on it.
        holder.setText(R.id.tv_select_hospital_name, knowledge.getOrgName().trim());
        // Only the exact string "0" counts as unselected; null or any other value is shown as
        // selected.
        holder.setTextColor(R.id.tv_select_hospital_name, "0".equals(knowledge.getIsSelected())?"#FFFFFFFF":"#FF00AAEE");
        holder.findView(R.id.iv_select_hospital_is_selected).setVisibility("0".equals(knowledge.getIsSelected())?View.GONE:View.VISIBLE);
    }
}
