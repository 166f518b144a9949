/*
 * Shows the organisation name of each hospital bean in tv_hospital_item. A null bean leaves the
 * row's text view untouched, and storing items is left to LayoutListAdapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 医院列表适配器
 */

public class NewHospitalAdapter2 extends LayoutListAdapter<NewHospitalBean> {

    /**
     * Assigned only in the constructor; setItems does not update it.
     */
    private List<NewHospitalBean> hospitals;
    public NewHospitalAdapter2(Context context, List<NewHospitalBean> items, int layoutId) {
        super(context, items, layoutId);
        hospitals = items;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, NewHospitalBean bean) {
        TextView tvHospitalItem = (TextView) holder.findView(R.id.tv_hospital_item);
        // A null entry in the list is skipped instead of failing on getOrgName.
        if(bean != null){
            UiHelper.setTextViewValue(tvHospitalItem, bean.getOrgName());
        }
    }

    @Override
    public void setItems(List<NewHospitalBean> items) {
        super.setItems(items);
    }

}
