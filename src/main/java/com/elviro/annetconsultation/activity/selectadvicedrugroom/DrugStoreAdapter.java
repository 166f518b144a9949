/*
 * Binds drug store rows to a list. Each row is built from the layout id given to the constructor
 * and shows the store's department name; row creation and view holder handling are left to the
 * LayoutListAdapter base class.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugroom;

import android.content.Context;

import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.adapter.LayoutListAdapter;
import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class DrugStoreAdapter extends LayoutListAdapter<DrugStoreBean> {

    public DrugStoreAdapter(Context context,
                            List<DrugStoreBean> dataList,
                            int layoutId) {
        super(context, dataList, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, DrugStoreBean data) {
        // The department name is the only field bound, so the row layout must contain a view with
        // id tv_drug_store_room.
        holder.setText(R.id.tv_drug_store_room, data.getDrugDeptName());
    }

}
